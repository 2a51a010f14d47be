/*
 * Stand-in for the WAMS ad mediation SDK, which no registry serves. It serves no ads: no
 * interstitial is ever ready or shown and no banner view is made, so the screens run their
 * "no ad" branches.
 */
package com.wamslib;

import android.app.Activity;
import android.view.View;

public class WAMS {

    private static final WAMS INSTANCE = new WAMS();

    public static WAMS getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, WAMSActivity listener) {
    }

    public void setShowLog(boolean showLog) {
    }

    public boolean isInterstitialReadyForAction(Activity activity, String actionID) {
        return false;
    }

    /** Returns whether an interstitial was shown; the listener hears onInterstitialClose when it closes. */
    public boolean showInterstitial(Activity activity, String actionID, WAMSActivity listener) {
        return false;
    }

    /** Returns the banner view for the action, or null when there is none. */
    public View addBanner(Activity activity, String actionID) {
        return null;
    }

    public void finish() {
    }
}
