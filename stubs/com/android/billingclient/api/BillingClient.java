// Stand-in for the Play Billing client 4.x (com.android.billingclient:billing): no Play Store. It
// connects OK and answers unpaid: no purchases, no products, a purchase flow ends USER_CANCELED.
//
// Test-only setters (static; nothing in src/main may call them; they hold until changed or reset):
//   BillingClient.setTestProducts(List<SkuDetails>)                products querySkuDetails answers with
//   BillingClient.setTestPurchases(String skuType, List<Purchase>)  what queryPurchasesAsync(skuType) answers
//   BillingClient.setTestPurchaseFlowResult(int responseCode, List<Purchase>)  what launchBillingFlow reports
//   BillingClient.resetTestState()                                  back to unpaid
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    private static volatile List<SkuDetails> testProducts = Collections.emptyList();
    private static final Map<String, List<Purchase>> testPurchases = new ConcurrentHashMap<>();
    private static volatile int flowResponseCode = BillingResponseCode.USER_CANCELED;
    private static volatile List<Purchase> flowPurchases = null;

    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Reports OK on the main looper. */
    public void startConnection(BillingClientStateListener listener) {
        mainHandler.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        // No connection is held.
    }

    /** Answers on the main looper with the purchases set for this type (none unless a test set some). */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = testPurchases.getOrDefault(skuType, Collections.emptyList());
        mainHandler.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    /** Reports the flow's result to the PurchasesUpdatedListener on the main looper. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = new BillingResult(flowResponseCode);
        List<Purchase> purchases = flowPurchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(result, purchases));
        return new BillingResult(BillingResponseCode.OK);
    }

    static List<SkuDetails> testProducts() {
        return testProducts;
    }

    /** Test-only. */
    public static void setTestProducts(List<SkuDetails> products) {
        testProducts = products;
    }

    /** Test-only. */
    public static void setTestPurchases(String skuType, List<Purchase> purchases) {
        testPurchases.put(skuType, purchases);
    }

    /** Test-only. */
    public static void setTestPurchaseFlowResult(int responseCode, List<Purchase> purchases) {
        flowResponseCode = responseCode;
        flowPurchases = purchases;
    }

    /** Test-only. */
    public static void resetTestState() {
        testProducts = Collections.emptyList();
        testPurchases.clear();
        setTestPurchaseFlowResult(BillingResponseCode.USER_CANCELED, null);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            // Pending purchases need no set-up here.
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
