/*
 * Checks SupportActivity's plan screen against the test hooks of BillingClient. setTestProducts
 * supplies the SkuDetails built by sku, while setTestPurchases and setTestPurchaseFlowResult
 * decide what a purchase returns. BillingPrefs holds the purchase flags and sale times that the
 * screen reads and writes. Before asserting, tests use AppState.await to wait for prices to fill
 * in or for a new toast to show. The tests cover the layout before and after prices load, a lost
 * connection, the subscriber view, a plan with no details, already-owned items, invalid and failed
 * purchases, and the saved, resumed and restarted sale countdown.
 */
package com.prilanix.handwriter.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.card.MaterialCardView;
import com.prilanix.handwriter.AppState;
import com.prilanix.handwriter.R;

import java.lang.reflect.Constructor;
import java.time.Duration;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.editor.BillingPrefs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Before
    public void firstStart() throws Exception {
        AppState.reset();
    }

    /**
     * Builds SkuDetails from JSON holding product id, type, display price and price in micros,
     * where 1,000,000 micros is one unit of currency, so 9_990_000 stands for $9.99.
     */
    private static SkuDetails sku(String id, String type, String price, long micros) throws Exception {
        return new SkuDetails("{\"productId\":\"" + id + "\",\"type\":\"" + type + "\",\"price\":\"" + price
                + "\",\"price_amount_micros\":" + micros + "}");
    }

    /**
     * Offers all four products: two one-time items, the second shown as the struck-out price, and
     * the yearly and monthly subscriptions.
     */
    private static void sellAll() throws Exception {
        BillingClient.setTestProducts(Arrays.asList(
                sku("product_one_time", "inapp", "$9.99", 9_990_000),
                sku("strikethrough_price", "inapp", "$19.99", 19_990_000),
                sku("product_yearly", "subs", "$36.00", 36_000_000),
                sku("product_monthly", "subs", "$4.99", 4_990_000)));
    }

    private static String text(SupportActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int stroke(SupportActivity a, int card) {
        return ((MaterialCardView) a.findViewById(card)).getStrokeColor();
    }

    /**
     * Builds and starts the screen, then waits until the monthly price text is non-empty, the sign
     * that product details have arrived.
     */
    private static SupportActivity pricesLoaded() throws Exception {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        AppState.await(() -> text(activity, R.id.tv_monthly_price).length() > 0);
        return activity;
    }

    /** Taps a view, then runs the main looper until the flow's toast shows. */
    private static void tapAndWait(SupportActivity activity, int id) throws Exception {
        // Toasts are counted before the click so the wait ends on a new toast, not on one an
        // earlier step showed.
        int toasts = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        AppState.await(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void screenShowsPlansAndPrices() throws Exception {
        sellAll();
        // Only create has run, so the checks below see the screen before any prices load: the
        // one-time card selected, purchase disabled, the one-time trial text, and the old price
        // drawn struck through.
        ActivityController<SupportActivity> controller = Robolectric.buildActivity(SupportActivity.class).create();
        SupportActivity activity = controller.get();
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        int selected = activity.getColor(R.color.selected_card_stroke);
        assertEquals(selected, stroke(activity, R.id.card_one_time));
        assertNotEquals(selected, stroke(activity, R.id.card_annual));
        assertFalse(activity.findViewById(R.id.btn_purchase).isEnabled());
        assertEquals(activity.getString(R.string.free_trial_one_time), text(activity, R.id.tv_purchase_info));
        assertTrue((((TextView) activity.findViewById(R.id.tv_one_time_strikethrough_price)).getPaintFlags()
                & Paint.STRIKE_THRU_TEXT_FLAG) != 0);

        // Starting and resuming the screen loads the prices and enables the purchase button.
        controller.start().resume().visible();
        AppState.await(() -> text(activity, R.id.tv_monthly_price).length() > 0);
        assertTrue(activity.findViewById(R.id.btn_purchase).isEnabled());
        assertEquals("Charged $36.00/year", text(activity, R.id.tv_annual_price));
        assertEquals("$4.99/month", text(activity, R.id.tv_monthly_price));
        // The annual $36.00 over 12 months shows as $3.00 a month; String.format keeps the decimal
        // separator of the test's locale.
        assertEquals(String.format("or $%.2f/month", 3f), text(activity, R.id.tv_annual_monthly_price));
        assertEquals("$9.99 one-time", text(activity, R.id.tv_one_time_price));
        assertEquals("$19.99", text(activity, R.id.tv_one_time_strikethrough_price));
        // Loading prices leaves the one-time plan selected.
        assertEquals(selected, stroke(activity, R.id.card_one_time));

        // The connection drops: the listener startConnection was given disables the button again.
        for (int n = 1; n < 20; n++) {
            try {
                // Listener classes are looked up by name for n from 1 to 19; each one that exists
                // and implements BillingClientStateListener is built with the activity as its only
                // constructor argument and told that the service disconnected.
                Class<?> c = Class.forName(SupportActivity.class.getName() + "$setupClickListeners$" + n);
                if (!BillingClientStateListener.class.isAssignableFrom(c)) continue;
                Constructor<?> listener = c.getDeclaredConstructors()[0];
                listener.setAccessible(true);
                ((BillingClientStateListener) listener.newInstance(activity)).onBillingServiceDisconnected();
            } catch (ClassNotFoundException lambda) {
                // The click listeners are lambdas with no class of their own.
            }
        }
        assertFalse(activity.findViewById(R.id.btn_purchase).isEnabled());
        // Up navigation finishes the screen.
        activity.onSupportNavigateUp();
        assertTrue(activity.isFinishing());

        // A subscriber, as the screen opens (prices arriving later enable the button for everyone).
        BillingPrefs.from(activity).setPurchaseSubs(true);
        // With the subscription flag already set, create alone shows the thank-you text and a
        // disabled button.
        SupportActivity subscriber = Robolectric.buildActivity(SupportActivity.class).create().get();
        assertTrue(text(subscriber, R.id.tv_purchase_info).startsWith("Thank you for purchasing"));
        assertFalse(subscriber.findViewById(R.id.btn_purchase).isEnabled());
    }

    @Test
    public void planWithoutDetailsStartsNothing() throws Exception {
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // No products are set in this test, yet the button still becomes enabled.
        AppState.await(() -> activity.findViewById(R.id.btn_purchase).isEnabled());
        // Choosing the annual plan and tapping purchase with no SkuDetails for it selects the
        // card, but shows no toast and leaves the progress bar hidden.
        activity.findViewById(R.id.card_annual).performClick();
        activity.findViewById(R.id.btn_purchase).performClick();
        AppState.await(() -> stroke(activity, R.id.card_annual) == activity.getColor(R.color.selected_card_stroke));
        assertNotEquals(stroke(activity, R.id.card_annual), stroke(activity, R.id.card_one_time));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void alreadyOwnedSetsTheSelectedPlansFlagAndCloses() throws Exception {
        sellAll();
        // From here on every purchase flow ends with ITEM_ALREADY_OWNED and no purchases.
        BillingClient.setTestPurchaseFlowResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, null);
        SupportActivity activity = pricesLoaded();
        // Tapping the annual card itself starts its flow, and the owned result sets only the
        // premium flag and finishes the screen.
        tapAndWait(activity, R.id.card_annual);
        assertEquals("Subscribed successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(BillingPrefs.from(activity).isPremium());
        assertFalse(BillingPrefs.from(activity).isUnlocked());
        assertTrue(activity.isFinishing());

        // With the subscription flag cleared, a new screen buys the default one-time plan, which
        // sets the unlocked flag instead.
        BillingPrefs.from(activity).setPurchaseSubs(false);
        SupportActivity second = pricesLoaded();
        tapAndWait(second, R.id.btn_purchase);
        assertEquals("Purchased successfully!", ShadowToast.getTextOfLatestToast());
        assertTrue(BillingPrefs.from(second).isUnlocked());
        assertFalse(BillingPrefs.from(second).isPremium());
        assertTrue(second.isFinishing());
    }

    @Test
    public void purchaseResults() throws Exception {
        sellAll();
        // The flow returns two purchases of the one-time product with the same signature string:
        // one with a token and not yet acknowledged, and one whose purchaseState field is 4.
        Purchase bought = new Purchase("{\"productId\":\"product_one_time\",\"purchaseToken\":\"t1\",\"acknowledged\":false}", "c2lnbmF0dXJl");
        Purchase pending = new Purchase("{\"productId\":\"product_one_time\",\"purchaseState\":4}", "c2lnbmF0dXJl");
        BillingClient.setTestPurchaseFlowResult(BillingClient.BillingResponseCode.OK, Arrays.asList(bought, pending));
        SupportActivity activity = pricesLoaded();
        tapAndWait(activity, R.id.btn_purchase);
        AppState.await(() -> true);
        // The empty publicKey refuses the signature; the pending purchase is not checked at all.
        assertEquals("Error : Invalid Purchase", ShadowToast.getTextOfLatestToast());
        // Exactly one toast was shown in total, so the second purchase produced none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(BillingPrefs.from(activity).isSubscribed());
        // The invalid purchase leaves the subscription flag clear and the screen open.
        assertFalse(activity.isFinishing());

        // USER_CANCELED and the second code both end the monthly card's flow with the same retry
        // message, the progress bar hidden and the purchase button shown again.
        for (int code : new int[] {BillingClient.BillingResponseCode.USER_CANCELED, 6}) {
            BillingClient.setTestPurchaseFlowResult(code, null);
            tapAndWait(activity, R.id.card_monthly);
            assertEquals("Something went wrong, please try again", ShadowToast.getTextOfLatestToast());
            assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_purchase).getVisibility());
        }
        assertFalse(BillingPrefs.from(activity).isSubscribed());
    }

    private static long shownMillis(SupportActivity activity) {
        // Reads the timer text as HH:MM:SS and converts it to milliseconds, so 23:59:59 gives
        // ((23*60+59)*60+59)*1000 = 86,399,000; when the text does not match, the assert shows it.
        Matcher m = Pattern.compile("Sale! (\\d\\d):(\\d\\d):(\\d\\d) Left!").matcher(text(activity, R.id.tv_sale_timer));
        assertTrue(text(activity, R.id.tv_sale_timer), m.matches());
        return ((Long.parseLong(m.group(1)) * 60 + Long.parseLong(m.group(2))) * 60 + Long.parseLong(m.group(3))) * 1000;
    }

    @Test
    public void saleCountdownTicksSavesResumesAndRestarts() throws Exception {
        ActivityController<SupportActivity> first = Robolectric.buildActivity(SupportActivity.class).setup();
        SupportActivity activity = first.get();
        BillingPrefs prefs = BillingPrefs.from(activity);
        long start = shownMillis(activity);
        // A fresh sale starts with more than 17 hours and at most 24 hours left.
        assertTrue(start > 17 * 3600_000L && start <= 24 * 3600_000L);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second of main-looper time takes exactly one second off the shown value.
        assertEquals(start - 1000, shownMillis(activity));
        // The saved sale start time, cut to whole seconds, equals the shown value, so it holds the
        // remaining time in milliseconds.
        assertEquals(shownMillis(activity), prefs.getSaleStartTime() / 1000 * 1000);
        first.destroy();

        // Ten seconds were left at the last tick, saved just now: the next screen resumes from them.
        prefs.setSaleStartTime(10_000);
        // The saved current time is now, the moment those ten seconds were left.
        prefs.setSaleCurrentTime(System.currentTimeMillis());
        SupportActivity resumed = Robolectric.buildActivity(SupportActivity.class).setup().get();
        // The resumed screen shows less than ten seconds.
        assertTrue(shownMillis(resumed) < 10_000);
        // Eleven seconds run those ten out, and the countdown then starts again above 17 hours,
        // less about two seconds of ticking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(shownMillis(resumed) > 17 * 3600_000L - 2000);
    }
}
