// Stand-in for Google Mobile Ads' banner AdView (play-services-ads, not served here). No network:
// the banner stays empty.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Unused here: no ad is fetched. */
    public void setAdUnitId(String adUnitId) {
    }

    /** Unused here: the banner stays empty, whatever its size. */
    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
    }

    /** True once loadAd was called: a banner load never completes here, so it stays loading. */
    public boolean isLoading() {
        return loading;
    }
}
