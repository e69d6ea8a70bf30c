/*
 * Stand-in for Google Mobile Ads' AdView, which is not served: ad services are not rebuilt.
 * A plain view that layouts hold; nothing ever loads into it.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
    }
}
