// Stand-in for billing-ktx 4.x (not served here): the suspend extensions the app calls.
package com.android.billingclient.api

data class SkuDetailsResult(val skuDetailsList: List<SkuDetails>?)

/** The products a test set whose type and id match the params; none by default. */
suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    SkuDetailsResult(BillingClient.testProducts().filter { it.type == params.skuType && it.sku in params.skusList })

suspend fun BillingClient.acknowledgePurchase(params: AcknowledgePurchaseParams): BillingResult =
    BillingResult(BillingClient.BillingResponseCode.OK)
