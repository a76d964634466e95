// Stand-in for a Google Mobile Ads SDK-internal class (play-services-ads, not served here): the
// client flag definitions app.ads.AdLoader reads.
package com.google.android.gms.internal.ads;

import android.content.Context;

public final class ht {

    /** Key of the flag that moves an interstitial load to a background executor (FlagRegistry). */
    public static final Object ta = new Object();

    private ht() {
    }

    /** Loads the flags; here they live in memory (av.i, FlagRegistry), so nothing to load. */
    public static void a(Context context) {
    }
}
