// Stand-in for the StartApp SDK's banner view. There is no ad server here: it only logs its load.
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class Banner extends FrameLayout {
    public Banner(Context context) {
        super(context);
        Log.i("StartApp", "banner");
    }
}
