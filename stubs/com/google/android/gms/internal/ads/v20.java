// Stand-in for a Google Mobile Ads SDK-internal class (play-services-ads, not served here): the
// interstitial loader behind app.ads.AdLoader.load. No network.
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

import app.ads.LoadCallback;

public final class v20 {

    public v20(Context context, String adUnitId) {
    }

    /**
     * Calls back synchronously, on the calling thread: a new loaded interstitial, or a no-fill error
     * while MobileAds.noFill is set.
     */
    public void f(AdRequest request, LoadCallback loadCallback) {
        if (MobileAds.noFill) {
            loadCallback.onAdFailedToLoad(MobileAds.noFillError());
        } else {
            loadCallback.onAdLoaded(new LoadedInterstitialAd());
        }
    }
}
