/*
 * Shows a purchase screen for three plans (annual, monthly, one-time), loads their prices from
 * Google Play Billing, and runs a countdown banner for a sale. onCreate builds the BillingClient,
 * sets up the views and timer, then wires clicks and connects; once connected, in-app and
 * subscription details are queried and handed to SupportViewModel, whose event flow drives card
 * highlighting, prices, launching the purchase flow and closing the screen. Play returns results
 * through onPurchasesUpdated, where each purchase is checked with the view model, acknowledged if
 * needed and then reported back to it. The sale timer saves its remaining time in BillingPrefs on
 * every tick so a later start can resume it.
 */
package com.prilanix.handwriter.ui

import android.graphics.Paint
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.acknowledgePurchase
import com.android.billingclient.api.querySkuDetails
import com.prilanix.handwriter.R
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.random.Random
import databinding.ActivitySupportBinding
import app.editor.BillingPrefs
import auth.BillingPeriod

class SupportActivity : AppCompatActivity(), PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient
    private lateinit var binding: ActivitySupportBinding
    private val viewModel: SupportViewModel by viewModels()
    /**
     * Null until startSaleTimer runs; it is cancelled before being replaced so only one timer
     * ticks at a time.
     */
    private var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySupportBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The client must exist before setupClickListeners, which calls startConnection on it.
        initBillingClient()
        setupUi()
        setupClickListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the timer stops further ticks from writing to this activity's views and prefs
        // after it is gone.
        billingClient.endConnection()
        countDownTimer?.cancel()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun initBillingClient() {
        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
    }

    private fun setupUi() {
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar20)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        highlightPlan(viewModel.selectedType)

        // Stays disabled until an UpdateViewsWithPrices event arrives, so a purchase cannot start
        // before prices are known.
        binding.btnPurchase.isEnabled = false

        val prefs = BillingPrefs.from(this)
        if (prefs.isSubscribed) {
            binding.tvPurchaseInfo.visibility = View.VISIBLE
            binding.tvPurchaseInfo.text = "Thank you for purchasing, you are now upgraded to Handwriter Pro"
            binding.btnPurchase.isEnabled = false
        } else {
            binding.tvPurchaseInfo.text = getString(R.string.free_trial_one_time)
        }

        binding.tvOneTimeStrikethroughPrice.paintFlags =
            binding.tvOneTimeStrikethroughPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

        startSaleTimer()
    }

    private fun setupClickListeners() {
        binding.cardAnnual.setOnClickListener {
            viewModel.selectType(BillingPeriod.ANNUAL)
            viewModel.onPurchaseButtonClicked()
        }
        binding.cardMonthly.setOnClickListener {
            viewModel.selectType(BillingPeriod.MONTHLY)
            viewModel.onPurchaseButtonClicked()
        }
        binding.cardOneTime.setOnClickListener {
            viewModel.selectType(BillingPeriod.ONE_TIME)
            viewModel.onPurchaseButtonClicked()
        }

        binding.btnPurchase.setOnClickListener { viewModel.onPurchaseButtonClicked() }

        // The query coroutine is launched only on an OK result; on any other result the button
        // stays disabled and nothing retries here.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    lifecycleScope.launch {
                        queryInAppDetails()
                        querySubscriptionDetails()
                    }
                } else {
                    Log.d("SupportActivity", "onBillingSetupFinished: failed")
                }
            }

            override fun onBillingServiceDisconnected() {
                // Disables purchasing after a lost connection; the button is enabled again only by
                // a later UpdateViewsWithPrices event.
                binding.btnPurchase.isEnabled = false
            }
        })

        // Collect events from the ViewModel
        lifecycleScope.launchWhenStarted {
            viewModel.eventFlow.collect { event ->
                when (event) {
                    is SupportViewModel.UiEvent.LaunchBillingFlow -> {
                        // The button is hidden and the progress bar shown until
                        // SubscribedSuccessfully or one of the non-OK branches in
                        // onPurchasesUpdated restores them.
                        binding.btnPurchase.visibility = View.INVISIBLE
                        binding.progressBar.visibility = View.VISIBLE
                        billingClient.launchBillingFlow(this@SupportActivity, event.flowParams)
                    }
                    is SupportViewModel.UiEvent.ToggleCardViews -> {
                        highlightPlan(event.type)
                    }
                    is SupportViewModel.UiEvent.UpdateViewsWithPrices -> {
                        // Each billing period maps to its own label; periods without a label here
                        // are ignored.
                        event.priceMap.forEach { (type, price) ->
                            when (type) {
                                BillingPeriod.ANNUAL -> binding.tvAnnualPrice.text = "Charged $price/year"
                                BillingPeriod.MONTHLY -> binding.tvMonthlyPrice.text = "$price/month"
                                BillingPeriod.ANNUAL_MONTHLY -> binding.tvAnnualMonthlyPrice.text = "or $price/month"
                                BillingPeriod.ONE_TIME -> binding.tvOneTimePrice.text = "$price one-time"
                                BillingPeriod.ONE_TIME_STRIKETHROUGH -> binding.tvOneTimeStrikethroughPrice.text =
                                    price.toString()
                                else -> {}
                            }
                        }
                        binding.btnPurchase.isEnabled = true
                    }
                    is SupportViewModel.UiEvent.SubscribedSuccessfully -> {
                        binding.progressBar.visibility = View.GONE
                        binding.btnPurchase.visibility = View.VISIBLE
                        val message =
                            if (event.isSubscription) "Subscribed" else "Purchased"
                        Toast.makeText(
                            this@SupportActivity,
                            "$message successfully!",
                            Toast.LENGTH_SHORT
                        ).show()
                        finish()
                    }
                }
            }
        }
    }

    suspend fun queryInAppDetails() {
        Log.d("SupportActivity", "querySkuDetails: called")
        val productIds = viewModel.getOneTimeProductIds()

        // The builder is kept unbuilt so build() runs inside the IO block together with the query.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(productIds)
            .setType(BillingClient.SkuType.INAPP)

        // Uses the billing-ktx suspend extension; the result's skuDetailsList can be null and is
        // passed on as is.
        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(params.build())
        }
        viewModel.onSkuDetailsLoaded(skuDetailsResult.skuDetailsList)
    }

    /**
     * Runs after queryInAppDetails in the same coroutine, so the view model receives the two
     * detail lists one after the other.
     */
    suspend fun querySubscriptionDetails() {
        val productIds = viewModel.getSubscriptionProductIds()

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(productIds)
            .setType(BillingClient.SkuType.SUBS)

        val skuDetailsResult = withContext(Dispatchers.IO) {
            billingClient.querySkuDetails(params.build())
        }
        viewModel.onSkuDetailsLoaded(skuDetailsResult.skuDetailsList)
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        when {
            billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null -> {
                // Each purchase is verified in its own coroutine, so several purchases are handled
                // independently.
                purchases.forEach { purchase ->
                    lifecycleScope.launch {
                        verifyPurchase(purchase)
                    }
                }
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                // An already owned item needs no new purchase, so only the stored subscription
                // state is refreshed.
                viewModel.updateSubscriptionState(applicationContext)
            }
            billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED -> {
                binding.progressBar.visibility = View.GONE
                binding.btnPurchase.visibility = View.VISIBLE
                Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_SHORT)
                    .show()
            }
            else -> {
                binding.progressBar.visibility = View.GONE
                binding.btnPurchase.visibility = View.VISIBLE
                Toast.makeText(this, "Something went wrong, please try again", Toast.LENGTH_SHORT)
                    .show()
            }
        }
    }

    private suspend fun verifyPurchase(purchase: Purchase) {
        // Purchases in any other state, such as pending ones, are left without acknowledgement or
        // state change here.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return

        val verified = viewModel.verifySignature(
            purchase.originalJson,
            purchase.signature,
            applicationContext
        )

        if (verified) {
            // Already acknowledged purchases skip the acknowledge call and go straight to
            // refreshing the state.
            if (purchase.isAcknowledged) {
                viewModel.updateSubscriptionState(applicationContext)
            } else {
                // Play Billing refunds purchases not acknowledged within three days, so
                // unacknowledged ones are acknowledged before the state update.
                val ackNowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)

                val acknowledgePurchaseResponseResult = withContext(Dispatchers.IO) {
                    billingClient.acknowledgePurchase(ackNowledgePurchaseParams.build())
                }

                // On a non-OK acknowledge result nothing is updated, and the progress bar stays
                // visible.
                if (acknowledgePurchaseResponseResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    viewModel.updateSubscriptionState(applicationContext)
                }
            }
        } else {
            Toast.makeText(
                applicationContext,
                "Error : Invalid Purchase",
                Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Counts down in one-second steps and stores its progress on every tick; when it ends it asks
     * the activity for a new sale period.
     */
    class SaleCountdownTimer(millisInFuture: Long, private val activity: SupportActivity) :
        CountDownTimer(millisInFuture, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            // For example, 3,725,000 ms gives 5 seconds, 2 minutes and 1 hour, shown as
            // "01:02:05".
            val seconds = millisUntilFinished / 1000 % 60
            val minutes = millisUntilFinished / (1000 * 60) % 60
            val hours = millisUntilFinished / (1000 * 60 * 60)
            val time = String.format("%02d:%02d:%02d", hours, minutes, seconds)
            activity.binding.tvSaleTimer.text = "Sale! $time Left!"
            // saleStartTime holds the remaining milliseconds and saleCurrentTime the wall-clock
            // time of this tick; startSaleTimer combines the two to resume.
            BillingPrefs.from(activity).saleStartTime = millisUntilFinished
            BillingPrefs.from(activity).saleCurrentTime = System.currentTimeMillis()
        }

        override fun onFinish() {
            // The remaining time saved by the last tick is then close to zero, so startSaleTimer
            // normally picks a fresh random period.
            activity.startSaleTimer()
        }
    }

    private fun startSaleTimer() {
        // On first use the reference time is set to now, so the resume calculation below has a
        // starting point.
        if (BillingPrefs.from(this).saleCurrentTime == 0L) {
            BillingPrefs.from(this).saleCurrentTime = System.currentTimeMillis()
        }
        val timeIn24hours = 24 * 60 * 60 * 1000L
        // The fallback length is 24 hours minus a random value in [0, 7 h), so it falls between
        // just over 17 and 24 hours, in ms between 61,200,001 and 86,400,000.
        var timeLeftFromCurrentSale =
            timeIn24hours - Random.nextLong(7 * 60 * 60 * 1000L)
        // Remaining time at the last tick minus time since that tick: 3,600,000 ms left saved at
        // T, reopened at T + 600,000, gives 3,000,000 ms, about 50 minutes.
        val newTime = BillingPrefs.from(
            this
        ).saleStartTime - System.currentTimeMillis() + BillingPrefs.from(
            this
        ).saleCurrentTime

        // Only a resumed value above one second is used; an expired or unset sale falls back to
        // the random length.
        if (newTime > 1000) timeLeftFromCurrentSale = newTime
        countDownTimer?.cancel()
        countDownTimer = SaleCountdownTimer(timeLeftFromCurrentSale, this).start()
    }

    /**
     * Every card is first reset to the default stroke so exactly one, or none, ends up
     * highlighted.
     */
    private fun highlightPlan(billingPeriod: BillingPeriod) {
        val selectedStrokeColor = ContextCompat.getColor(this, R.color.selected_card_stroke)
        val selectedStrokeWidth = resources.getDimension(R.dimen.selected_card_stroke_width).toInt()

        val defaultStrokeColor = ContextCompat.getColor(this, R.color.card_stroke)
        val defaultStrokeWidth = resources.getDimension(R.dimen.card_stroke_width).toInt()

        binding.cardAnnual.run {
            strokeColor = defaultStrokeColor
            strokeWidth = defaultStrokeWidth
        }

        binding.cardMonthly.run {
            strokeColor = defaultStrokeColor
            strokeWidth = defaultStrokeWidth
        }

        binding.cardOneTime.run {
            strokeColor = defaultStrokeColor
            strokeWidth = defaultStrokeWidth
        }

        // Periods other than the three card types leave all cards unhighlighted.
        when (billingPeriod) {
            BillingPeriod.ANNUAL -> {
                binding.cardAnnual.run {
                    strokeColor = selectedStrokeColor
                    strokeWidth = selectedStrokeWidth
                }
            }

            BillingPeriod.MONTHLY -> {
                binding.cardMonthly.run {
                    strokeColor = selectedStrokeColor
                    strokeWidth = selectedStrokeWidth
                }
            }

            BillingPeriod.ONE_TIME -> {
                binding.cardOneTime.run {
                    strokeColor = selectedStrokeColor
                    strokeWidth = selectedStrokeWidth
                }
            }

            else -> {}
        }
    }
}
