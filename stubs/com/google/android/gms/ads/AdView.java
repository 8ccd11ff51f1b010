// Stand-in for Google's ads SDK, which Maven Central does not serve: a banner view that shows
// no ads and only takes the calls MainActivity makes.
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
