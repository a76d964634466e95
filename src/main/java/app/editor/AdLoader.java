package app.editor;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import k4.AdLoadError;
import k4.AdRequestOptions;
import l2.StringRes;
import q4.InitListener;
import q4.InitStatus;
import app.ads.Interstitial;
import app.ads.InterstitialLoadCallback;

public class AdLoader {
    private Context context;
    /**
     * Static, so every AdLoader shares one ad. The last callback to finish wins, and a failed load
     * clears an ad stored by an earlier load.
     */
    static Interstitial interstitialAd;

    public AdLoader(Context context) {
        this.context = context;
        loadAd();
    }

    public void loadAd() {
        MobileAds.a(context, new InitListener() {
            @Override
            public void onInitializationComplete(InitStatus initializationStatus) {
                // Nothing to do once the SDK is initialized
            }
        });

        AdRequestOptions adRequest = new AdRequestOptions.Builder().build();
        // Loading is asynchronous. Until a callback runs, getInterstitialAd returns null or the ad
        // from an earlier load.
        Interstitial.load(context, context.getString(StringRes.ad_unit_id), adRequest, new InterstitialLoadCallback() {
            @Override
            public void onAdFailedToLoad(AdLoadError adError) {
                AdLoader.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(Object interstitialAd) {
                AdLoader.interstitialAd = (Interstitial) interstitialAd;
            }
        });
    }

    public Interstitial getInterstitialAd() {
        return interstitialAd;
    }
}
