// Stand-in for the Appnext SDK's interstitial. There is no ad server here: it loads when it is
// created, so a callback set on it is told at once, and showAd only logs the placement id.
package com.appnext.ads.interstitial;

import android.content.Context;
import android.util.Log;

import com.appnext.core.callbacks.OnAdLoaded;

public class Interstitial {
    private final String placementId;

    public Interstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) {
        callback.adLoaded();
    }

    public void showAd() {
        Log.i("Appnext", "interstitial " + placementId);
    }
}
