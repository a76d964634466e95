/*
 * Starts a full-screen ad load after checking its arguments. The load runs either directly on the
 * calling main thread or later on an executor through InterstitialLoadTask. Subclasses supply
 * showing, callback handling and immersive mode through the abstract methods.
 */
package app.ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

import com.google.android.gms.internal.ads.av;
import com.google.android.gms.internal.ads.ht;
import com.google.android.gms.internal.ads.v20;
import com.google.android.gms.internal.ads.vg0;

import com.google.android.gms.common.internal.Preconditions;

import flags.FlagRegistry;

public abstract class AdLoader {

    public abstract void show(Activity activity);

    public abstract FullScreenContentCallback getFullScreenCallback();

    public abstract void setFullScreenCallback(FullScreenContentCallback fullScreenContentCallback);

    public abstract void setImmersiveMode(boolean immersiveModeEnabled);


    public static void load(
            final Context context,
            final String adUnitId,
            final AdRequest adRequest,
            final LoadCallback loadCallback) {
        // Each null check fails with its message before any work starts, and the call must come
        // from the main thread.
        Preconditions.checkNotNull(context, "Context cannot be null.");
        Preconditions.checkNotNull(adUnitId, "AdUnitId cannot be null.");
        Preconditions.checkNotNull(adRequest, "AdRequest cannot be null.");
        Preconditions.checkNotNull(loadCallback, "LoadCallback cannot be null.");
        Preconditions.checkMainThread("#008 Must be called on the main UI thread.");
        ht.a(context);
        // Only when both the av.i and ht.ta flag values are true is the load handed to vg0.b as an
        // InterstitialLoadTask, and the method returns at once; otherwise it falls through to the
        // direct load.
        if (((Boolean) av.i.e()).booleanValue()) {
            if (((Boolean) FlagRegistry.getInstance().a(ht.ta)).booleanValue()) {
                vg0.b.execute(new InterstitialLoadTask(context, adUnitId, adRequest, loadCallback));
                return;
            }
        }
        // This is the same load InterstitialLoadTask performs, but on this thread and with no
        // catch around it, so an IllegalStateException reaches the caller.
        new v20(context, adUnitId).f(adRequest.a(), loadCallback);
    }
}
