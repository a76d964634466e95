// Stand-in for a Google Mobile Ads SDK-internal class (play-services-ads, not served here): a
// client flag; av.i is the first of the two flags that move an interstitial load off the caller.
package com.google.android.gms.internal.ads;

public final class av {

    /** Reads false unless a test turns it on with av.i.set(true). */
    public static final av i = new av();

    private volatile boolean value;

    private av() {
    }

    public Object e() {
        return value;
    }

    /** Test-only: nothing in src/main calls it. */
    public void set(boolean value) {
        this.value = value;
    }
}
