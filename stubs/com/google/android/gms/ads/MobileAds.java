// Stand-in for Google Mobile Ads' MobileAds (play-services-ads, not served here). No network:
// initialization completes at once, every load succeeds and hands back an ad.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    /**
     * Test-only switch, off by default: when true, every interstitial and rewarded load fails with
     * a no-fill LoadAdError instead of handing back an ad. Nothing in src/main sets it.
     */
    public static volatile boolean noFill = false;

    private MobileAds() {
    }

    /** Calls back synchronously, on the calling thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        listener.onInitializationComplete(new InitializationStatus() {
        });
    }

    /** The error a failed load reports (code 3 is the SDK's ERROR_CODE_NO_FILL). */
    public static LoadAdError noFillError() {
        return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
    }
}
