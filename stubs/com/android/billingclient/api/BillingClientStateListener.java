// Stand-in for the Play Billing client 4.x BillingClientStateListener (com.android.billingclient:billing).
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
