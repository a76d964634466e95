package app.ads;

import com.google.android.gms.ads.LoadAdError;

/**
 * The interstitial load callback (the SDK's InterstitialAdLoadCallback): AdLoader.load reports the
 * loaded ad, an AdLoader, or the error. Both methods do nothing unless overridden.
 */
public abstract class LoadCallback {

    public void onAdLoaded(Object ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
