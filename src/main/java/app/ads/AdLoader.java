package app.ads;

import android.app.Activity;
import android.content.Context;

import ads.AdInfo;
import ads.AdRequest;
import ads.FullScreenCallback;

import com.google.android.gms.internal.ads.av;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.v20;
import com.google.android.gms.internal.ads.vg0;

import common.Checks;

import flags.FlagRegistry;

public abstract class AdLoader {

    public abstract void show(Activity activity);

    public abstract AdInfo getFullScreenCallback();

    public abstract void setFullScreenCallback(FullScreenCallback fullScreenContentCallback);

    public abstract void setImmersiveMode(boolean immersiveModeEnabled);


    public static void load(
            final Context context,
            final String adUnitId,
            final AdRequest adRequest,
            final LoadCallback loadCallback) {
        // All four arguments are null-checked here before any InterstitialLoadTask is built from
        // them.
        Checks.checkNotNull(context, "Context cannot be null.");
        Checks.checkNotNull(adUnitId, "AdUnitId cannot be null.");
        Checks.checkNotNull(adRequest, "AdRequest cannot be null.");
        Checks.checkNotNull(loadCallback, "LoadCallback cannot be null.");
        // Must be called on the main thread.
        Checks.checkMainThread("#008 Must be called on the main UI thread.");
        ht.a(context);
        // When both flag checks read true, the load is handed off as an InterstitialLoadTask and
        // load returns right after the hand-off. Otherwise it runs inline on the calling thread.
        if (((Boolean) av.i.e()).booleanValue()) {
            if (((Boolean) FlagRegistry.getInstance().a(ht.ta)).booleanValue()) {
                vg0.b.execute(new InterstitialLoadTask(context, adUnitId, adRequest, loadCallback));
                return;
            }
        }
        new v20(context, adUnitId).f(adRequest.a(), loadCallback);
    }
}
