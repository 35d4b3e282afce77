package com.bribebex.batterylife.adsense;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the ad network, which is not rebuilt here. No ad is loaded or shown; the step
 * before an action runs the action at once, as when no full-screen ad is ready.
 */
public class MyAdmobController {

    public static void adsInterstitial(Context context, Callback callback) {
    }

    public static void removeCallBack() {
    }

    public static void showAdsFullBeforeDoAction(Context context, Callback callback) {
        callback.callBack(null, 0);
    }

    public static void showAdsBanner(Activity activity) {
    }

    public static void showAdsBannerLarge(Activity activity) {
    }
}
