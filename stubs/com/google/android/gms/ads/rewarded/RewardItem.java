// Stand-in for Google Mobile Ads' RewardItem (play-services-ads, not served here). The app reads
// nothing from it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
