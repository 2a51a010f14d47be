/*
 * Stand-in for the WAMS ad mediation SDK's base activity: a plain Activity with the callbacks
 * that WAMS calls and the screens override. The WAMS stand-in serves no ads, so it calls none.
 */
package com.wamslib;

import android.app.Activity;

public abstract class WAMSActivity extends Activity {

    public void onWAMSReady(boolean isFullReady) {
    }

    public void onWAMSBannerReady(String actionID) {
    }

    public void onInterstitialClose(String actionID) {
    }
}
