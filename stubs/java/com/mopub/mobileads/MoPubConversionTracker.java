// Stand-in for the MoPub SDK's conversion tracker: the app-open report only logs the app.
package com.mopub.mobileads;

import android.content.Context;
import android.util.Log;

public class MoPubConversionTracker {
    public void reportAppOpen(Context context) {
        Log.i("MoPub", "app open " + context.getPackageName());
    }
}
