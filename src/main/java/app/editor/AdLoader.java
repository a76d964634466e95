/*
 * Requests an interstitial ad through app.ads.AdLoader and keeps the result in a static field, so
 * every instance of this class shares one ad. Constructing an instance starts a load at once. The
 * load callback stores the ad or null, and getInterstitialAd reads that field.
 */
package app.editor;

import android.content.Context;

import com.google.android.gms.ads.MobileAds;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.prilanix.handwriter.R;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import app.ads.LoadCallback;

public class AdLoader {
    private Context context;
    static app.ads.AdLoader interstitialAd;

    public AdLoader(Context context) {
        this.context = context;
        loadAd();
    }

    public void loadAd() {
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                // Nothing to do once the SDK is initialized
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // The ad unit id comes from a string resource, and the request goes out right after
        // initialize without waiting for its completion callback.
        app.ads.AdLoader.load(context, context.getString(R.string.ad_unit_id), adRequest, new LoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                AdLoader.interstitialAd = null;
            }

            @Override
            public void onAdLoaded(Object interstitialAd) {
                // The loaded object is cast to app.ads.AdLoader, so any other type throws
                // ClassCastException here.
                AdLoader.interstitialAd = (app.ads.AdLoader) interstitialAd;
            }
        });
    }

    /**
     * Null before any load succeeds and after a failed load.
     */
    public app.ads.AdLoader getInterstitialAd() {
        return interstitialAd;
    }
}
