/*
 * Drives a purchase screen by turning billing SKU details into prices and UI events. The caller
 * loads details for the two product id lists and passes them to onSkuDetailsLoaded, which indexes
 * SKUs and price strings by BillingPeriod and emits price and card-toggle events. selectType and
 * onPurchaseButtonClicked read that index to highlight a card or emit a billing-flow launch, and
 * updateSubscriptionState stores the purchase flag and reports success. Events go through a
 * rendezvous Channel exposed with receiveAsFlow, so each send suspends until a collector takes it
 * and each event reaches only one collector.
 */
package com.prilanix.handwriter.ui

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import auth.BillingPeriod
import app.editor.BillingPrefs
import app.editor.SignatureVerifier
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.SkuDetails
import java.io.IOException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import com.prilanix.handwriter.R

class SupportViewModel : ViewModel() {

    var selectedType = BillingPeriod.ONE_TIME
        private set

    private val TAG = "SupportViewModel"

    /**
     * Holds only periods whose SKU arrived in onSkuDetailsLoaded, so a period without an entry
     * cannot be purchased.
     */
    private val skuDetailsByType = mutableMapOf<BillingPeriod, SkuDetails>()
    /**
     * Also holds ANNUAL_MONTHLY, a derived price with no SKU of its own; priceStrings returns this
     * same map, not a copy.
     */
    private val priceStringByType = mutableMapOf<BillingPeriod, String>()

    private var skuDetailsList: List<SkuDetails>? = null

    private val subscriptionProductIds = arrayListOf(
        "product_yearly",
        "product_monthly"
    )

    private val oneTimeProductIds = arrayListOf(
        "product_one_time",
        "strikethrough_price"
    )
    val priceStrings get() = priceStringByType
    private val eventChannel = Channel<UiEvent>()
    val eventFlow = eventChannel.receiveAsFlow()

    sealed class UiEvent {
        data class ToggleCardViews(
            val type: BillingPeriod,
            val priceMap: MutableMap<BillingPeriod, String>
        ) : UiEvent()

        data class LaunchBillingFlow(
            val flowParams: BillingFlowParams
        ) : UiEvent()

        data class SubscribedSuccessfully(
            val isSubscription : Boolean
        ) : UiEvent()

        data class UpdateViewsWithPrices(
            val priceMap: MutableMap<BillingPeriod, String>
        ) : UiEvent()
    }

    internal fun getOneTimeProductIds(): ArrayList<String> {
        return oneTimeProductIds
    }

    internal fun getSubscriptionProductIds(): ArrayList<String> {
        return subscriptionProductIds
    }

    fun onPurchaseButtonClicked() {
        // Yields null before details load or for ANNUAL_MONTHLY, in which case no event is
        // emitted.
        val selectedSkuDetails = skuDetailsByType[selectedType]
        Log.d(TAG, "onPurchaseButtonClicked: $selectedSkuDetails")

        if (selectedSkuDetails != null) {
            val billingFlowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(selectedSkuDetails)
                .build()

            viewModelScope.launch {
                eventChannel.send(UiEvent.LaunchBillingFlow(billingFlowParams))
            }
        }
    }

    fun updateSubscriptionState(context: Context) {
        // Only ANNUAL and MONTHLY count as subscriptions; ONE_TIME, the strikethrough period and
        // any other value set the in-app flag.
        val isSubscription = when(selectedType) {
            BillingPeriod.ANNUAL, BillingPeriod.MONTHLY -> {
                BillingPrefs
                    .from(context)
                    .setPurchaseSubs(true)
                true
            }
            else -> {
                BillingPrefs
                    .from(context)
                    .setPurchaseInapp(true)
                false
            }
        }

        viewModelScope.launch {
            eventChannel.send(UiEvent.SubscribedSuccessfully(isSubscription))
        }
    }

    fun onSkuDetailsLoaded(skuDetailsList: List<SkuDetails>?) {
        this.skuDetailsList = skuDetailsList

        // Store each SKU's details and price by billing type
        skuDetailsList?.forEach {
            // Unknown SKU ids are ignored, and entries from earlier calls are never cleared, so a
            // later list only overwrites matching periods.
            when (it.sku) {
                "product_one_time" -> {
                    skuDetailsByType[BillingPeriod.ONE_TIME] = it
                    priceStringByType[BillingPeriod.ONE_TIME] = it.price
                }
                "strikethrough_price" -> {
                    skuDetailsByType[BillingPeriod.ONE_TIME_STRIKETHROUGH] = it
                    priceStringByType[BillingPeriod.ONE_TIME_STRIKETHROUGH] = it.price
                }
                "product_yearly" -> {
                    skuDetailsByType[BillingPeriod.ANNUAL] = it
                    priceStringByType[BillingPeriod.ANNUAL] = it.price

                    priceStringByType[BillingPeriod.ANNUAL_MONTHLY] = formatAnnualMonthlyPrice(it)
                }
                "product_monthly" -> {
                    skuDetailsByType[BillingPeriod.MONTHLY] = it
                    priceStringByType[BillingPeriod.MONTHLY] = it.price
                }
            }
        }

        // Both sends share one coroutine so views receive prices before the toggle that displays
        // them.
        viewModelScope.launch {
            eventChannel.send(UiEvent.UpdateViewsWithPrices(priceStrings))
            eventChannel.send(UiEvent.ToggleCardViews(selectedType, priceStrings))
        }
    }

    /**
     * Strips digits and separators from the price to keep the currency symbol, and divides the annual price (in micros) by 12.
     * */
    private fun formatAnnualMonthlyPrice(skuDetails: SkuDetails): String {
        // Keeps every other character, such as a currency symbol or spaces. For "€59,99" with
        // 59,990,000 micros this leaves "€", and 59,990,000 / 12,000,000 = 4.999 formats as
        // "5.00", giving "€5.00"; the symbol always comes first, and the default locale may format
        // the decimal separator as a comma.
        val priceWithoutDigits = skuDetails.price.replace("[0-9.,]".toRegex(), "")
        val monthlyPriceValue = String.format(
            "%.2f",
            (skuDetails.priceAmountMicros / 12000000f)
        )
        return "${priceWithoutDigits}${monthlyPriceValue}"
    }

    /**
     * Emits the toggle even before prices load, when the map may still be empty.
     */
    internal fun selectType(type: BillingPeriod) {
        selectedType = type
        viewModelScope.launch {
            eventChannel.send(UiEvent.ToggleCardViews(type, priceStrings))
        }
    }

    /**
     * Checks the data against the public key stored as a string resource; an IOException yields
     * false, while other exceptions propagate to the caller.
     */
    fun verifySignature(signedData: String, signature: String, context: Context): Boolean {
        return try {
            val value = context.getString(R.string.publicKey)
            SignatureVerifier.verify(value, signedData, signature)
        } catch (e: IOException) {
            false
        }
    }
}
