/*
 * Stand-in for the Flurry analytics agent: the served versions have no init(Context, String).
 * It records nothing and sends nothing.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

    /**
     * Ignored here; Flurry's own call turns its logging on or off.
     */
    public static void setLogEnabled(boolean enabled) {
    }

    public static void init(Context context, String apiKey) {
    }
}
