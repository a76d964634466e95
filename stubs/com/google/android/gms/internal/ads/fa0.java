// Stand-in for a Google Mobile Ads SDK-internal class (play-services-ads, not served here): the
// SDK's error reporter; here it only logs.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class fa0 {
    private static final fa0 INSTANCE = new fa0();

    private fa0() {
    }

    public static fa0 c(Context context) {
        return INSTANCE;
    }

    public void a(Throwable throwable, String tag) {
        Log.e("Ads", tag, throwable);
    }
}
