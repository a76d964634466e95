// Stand-in for the Google Mobile Ads SDK's loaded interstitial (play-services-ads, not served
// here): the app.ads.AdLoader that v20.f hands back. show() reports showed, then dismissed.
package com.google.android.gms.internal.ads;

import android.app.Activity;

import com.google.android.gms.ads.FullScreenContentCallback;

import app.ads.AdLoader;

public final class LoadedInterstitialAd extends AdLoader {
    private FullScreenContentCallback fullScreenCallback;

    @Override
    public void show(Activity activity) {
        FullScreenContentCallback callback = fullScreenCallback;
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdDismissedFullScreenContent();
        }
    }

    @Override
    public FullScreenContentCallback getFullScreenCallback() {
        return fullScreenCallback;
    }

    @Override
    public void setFullScreenCallback(FullScreenContentCallback fullScreenContentCallback) {
        this.fullScreenCallback = fullScreenContentCallback;
    }

    @Override
    public void setImmersiveMode(boolean immersiveModeEnabled) {
        // Nothing is drawn full screen here, so there is no mode to apply.
    }
}
