// Stand-in for Google Mobile Ads' AdView (an ad service, not served): a plain banner that shows
// a word once an ad is loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    /**
     * Ignores the request; no ad is fetched.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
    }
}
