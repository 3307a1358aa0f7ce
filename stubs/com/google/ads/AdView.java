/*
 * Stand-in for the old AdMob SDK's banner: a plain view that the layout sizes and colours. It
 * fetches no ad; a request is only logged under the tag "AdMob".
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdMob", "banner requested");
    }
}
