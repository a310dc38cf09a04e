/*
 * Stand-in for Google's ad view, which no registry here serves. It fetches no ad: once loadAd is
 * called it shows a plain orange banner where the ad would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    private static final int BANNER_COLOR = 0xFFFF8F00;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(BANNER_COLOR);
    }
}
