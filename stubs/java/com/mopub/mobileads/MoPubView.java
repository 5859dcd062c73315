// Stand-in for the MoPub SDK's banner view. There is no ad server here: loadAd only logs the ad unit.
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String adUnitId;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        Log.i("MoPub", "banner " + adUnitId);
    }

    public void destroy() {
        Log.i("MoPub", "banner destroyed " + adUnitId);
    }
}
