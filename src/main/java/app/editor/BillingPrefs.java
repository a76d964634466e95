/*
 * Keeps the purchase flags, a referral string and two sale timestamps in the app's default
 * SharedPreferences. Each getter reads the stored value on every call, and each setter saves with
 * apply, so later reads see the new value at once while the disk write finishes in the background.
 * isSubscribed joins the two purchase flags into one answer.
 */
package app.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Purchase state and the small values kept beside it, in the default SharedPreferences. The two
 * purchase flags are set only from billing results; either one makes the user a subscriber.
 */
public class BillingPrefs {
    private final SharedPreferences prefs;

    /**
     * Private, so instances come only from from(); each call wraps the same default preferences
     * file.
     */
    private BillingPrefs(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static BillingPrefs from(Context context) {
        return new BillingPrefs(context);
    }

    public boolean isSubscribed() {
        // Either flag alone is enough. When neither key has been stored, both default to false and
        // the user is not a subscriber.
        return isUnlocked() || isPremium();
    }

    public boolean isUnlocked() {
        return prefs.getBoolean("purchase_inapp", false);
    }

    public void setPurchaseInapp(boolean purchased) {
        prefs.edit().putBoolean("purchase_inapp", purchased).apply();
    }

    public boolean isPremium() {
        return prefs.getBoolean("purchase_subs", false);
    }

    public void setPurchaseSubs(boolean purchased) {
        prefs.edit().putBoolean("purchase_subs", purchased).apply();
    }

    public String getReferral() {
        // Null until a referral has been stored.
        return prefs.getString("referral", null);
    }

    public void setReferral(String referral) {
        prefs.edit().putString("referral", referral).apply();
    }

    public long getSaleStartTime() {
        // 0 until a start time has been stored; the current-time pair below behaves the same way.
        return prefs.getLong("sale_start_time", 0L);
    }

    public void setSaleStartTime(long time) {
        prefs.edit().putLong("sale_start_time", time).apply();
    }

    public long getSaleCurrentTime() {
        return prefs.getLong("sale_current_time", 0L);
    }

    public void setSaleCurrentTime(long time) {
        prefs.edit().putLong("sale_current_time", time).apply();
    }
}
