// Stand-in for a Google Mobile Ads SDK-internal class (play-services-ads, not served here): the
// SDK's background executors.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class vg0 {

    /** A real background thread pool (daemon threads, so it never holds the process open). */
    public static final Executor b = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ads-background");
        thread.setDaemon(true);
        return thread;
    });

    private vg0() {
    }
}
