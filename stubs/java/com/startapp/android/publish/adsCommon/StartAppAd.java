// Stand-in for the StartApp SDK's ads. There is no ad server here: each call only logs.
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public class StartAppAd {
    public static void showAd(Context context) {
        Log.i("StartApp", "interstitial");
    }

    public static void disableSplash() {
        Log.i("StartApp", "splash disabled");
    }
}
