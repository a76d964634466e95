/*
 * Carries the four arguments of one ad load so that it can run later as a Runnable on an executor,
 * making the same v20 call as the direct path in AdLoader.load.
 */
package app.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

import com.google.android.gms.internal.ads.fa0;
import com.google.android.gms.internal.ads.v20;

public final class InterstitialLoadTask implements Runnable {
    public final Context context;
    public final String adUnitId;
    public final AdRequest adRequest;
    public final LoadCallback loadCallback;

    public InterstitialLoadTask(
            Context context,
            String adUnitId,
            AdRequest adRequest,
            LoadCallback loadCallback) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adRequest = adRequest;
        this.loadCallback = loadCallback;
    }

    @Override
    public final void run() {
        Context context = this.context;
        String adUnitId = this.adUnitId;
        AdRequest adRequest = this.adRequest;
        LoadCallback loadCallback = this.loadCallback;
        try {
            new v20(context, adUnitId).f(adRequest.a(), loadCallback);
        } catch (IllegalStateException e) {
            fa0.c(context).a(e, "InterstitialAd.load");
        }
    }
}
