package com.prilanix.handwriter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.MobileAds;
import com.prilanix.handwriter.database.AppDatabase;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import app.editor.EditorStore;
import app.editor.FontStore;
import auth.PagesFragment;

/**
 * The app keeps singletons in static fields, which outlive one Robolectric application: tests put
 * them back to a first start, and wait for work that runs on real threads.
 */
public final class AppState {

    public static void reset() throws Exception {
        set(FontStore.class, "instance", null);
        set(EditorStore.class, "instance", null);
        set(app.editor.AdLoader.class, "interstitialAd", null);
        Field database = AppDatabase.class.getDeclaredField("instance");
        database.setAccessible(true);
        if (database.get(null) != null) ((AppDatabase) database.get(null)).close();
        database.set(null, null);
        PagesFragment.tipStep = 0;
        MobileAds.noFill = false;
        BillingClient.resetTestState();
    }

    public static void set(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        throw new AssertionError("condition not reached");
    }
}
