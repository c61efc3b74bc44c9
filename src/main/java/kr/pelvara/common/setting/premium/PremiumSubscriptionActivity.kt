/*
 * Runs the premium subscription screen: a Google Play Billing connection supplies the price, and
 * the server supplies the benefit text and the current subscription state. After billing setup
 * succeeds, the product id comes from the API and its SUBS details are queried. The first result
 * shows the price and enables the subscribe button, which opens PaymentActivity. The benefit
 * request runs in parallel and fills the benefit and state texts. The manage-plan row opens the
 * store's subscription page.
 */
package kr.pelvara.common.setting.premium

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.chat.presenter.ActivityContext
import app.chat.presenter.R
import app.common.ApiClient
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import common.launchWithContext
import kotlinx.coroutines.launch
import kr.pelvara.common.payment.PaymentActivity
import kr.pelvara.common.utils.showToast
import java.text.SimpleDateFormat

class PremiumSubscriptionActivity : ActivityContext() {

    /**
     * Assigned in onCreate before startConnection, so every later use sees an initialized client.
     */
    private lateinit var billingClient: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_premium_subscription)
        setTitle(R.string.premium_title)

        billingClient = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(::onPurchasesUpdated)
            .build()
        // A failed setup shows a toast and closes the screen. Otherwise a coroutine fetches the
        // subscription from the API and queries billing details only when the body is non-null.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK)
                    showToast(this@PremiumSubscriptionActivity, R.string.premium_toast_billing_connection_error)
                        .also { finish() }
                else
                    launch {
                        ApiClient.apiService
                            .getSubscription()
                            .body()
                            ?.let {
                                // Queries exactly one product id, of subscription type.
                                SkuDetailsParams.newBuilder()
                                    .setType(BillingClient.SkuType.SUBS)
                                    .setSkusList(listOf(it.productId))
                                    .build()
                                    .let { params ->
                                        billingClient.querySkuDetailsAsync(params) { skuDetailResult, skuDetailsList ->
                                            onSkuDetailsLoaded(this@PremiumSubscriptionActivity, skuDetailResult, skuDetailsList)
                                        }
                                    }
                            }
                    }
            }

            // Each disconnect retries by passing the same listener again, so a successful
            // reconnect repeats the whole setup path above.
            override fun onBillingServiceDisconnected() {
                billingClient.startConnection(this)
            }
        })

        launchWithContext(this) {
            ApiClient.apiService.getBenefit().body()
                ?.let {
                    with(this@PremiumSubscriptionActivity) {
                        findViewById<TextView>(R.id.tv_benefit).text = it.benefitDescription
                        // SimpleDateFormat here uses the device's default locale and time zone,
                        // for example "2020-01-31 23:59:59".
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

                        // ACTIVE and CANCEL each show the expiry time in their own message. Any
                        // other state hides the state line.
                        when (it.state) {
                            SubscribeState.ACTIVE -> {
                                findViewById<TextView>(R.id.tv_subscribe_state).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_subscribe_state).text = getString(R.string.premium_subscribe_active, sdf.format(it.expiredAt))
                            }
                            SubscribeState.CANCEL -> {
                                findViewById<TextView>(R.id.tv_subscribe_state).visibility = View.VISIBLE
                                findViewById<TextView>(R.id.tv_subscribe_state).text = getString(R.string.premium_subscribe_cancel, sdf.format(it.expiredAt))
                            }
                            else -> {
                                findViewById<TextView>(R.id.tv_subscribe_state).visibility = View.GONE
                            }
                        }
                    }
                }
        }

        findViewById<LinearLayout>(R.id.ll_changing_plan).setOnClickListener(::onManageSubscriptionClick)
    }

    private fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {

    }

    /**
     * Only the first SkuDetails is used. A null or empty list leaves the price hidden and the
     * subscribe button without a listener. The price text is posted through runOnUiThread, while
     * the button listener is set directly in this callback.
     */
    private fun onSkuDetailsLoaded(
        activity: PremiumSubscriptionActivity,
        billingResult: BillingResult,
        skuDetailsList: MutableList<SkuDetails>?
    ) {
        skuDetailsList
            ?.firstOrNull()
            ?.also { activity.runOnUiThread {
                activity.showPrice(it)
            } }
            ?.also { activity.findViewById<Button>(R.id.btn_subscribe).setOnClickListener { view -> activity.openPaymentScreen(view) } }
    }

    private fun showPrice(skuDetails: SkuDetails) {
        findViewById<TextView>(R.id.tv_price).visibility = View.VISIBLE
        // Shows the price string followed by a slash and the per-month label. For example, price P
        // becomes "P/" plus the payment_per_month text.
        findViewById<TextView>(R.id.tv_price).text = "${skuDetails.price}/${getString(R.string.payment_per_month)}"
    }

    /**
     * Starts PaymentActivity with no extras and does not wait for a result.
     */
    private fun openPaymentScreen(view: View) = Intent(this, PaymentActivity::class.java)
        .let(::startActivity)

    /**
     * Opens the store's subscription management page through a generic ACTION_VIEW intent, so
     * whichever app handles the link shows it.
     */
    private fun onManageSubscriptionClick(view: View) = Intent(Intent.ACTION_VIEW)
        .apply {
            data = Uri.parse("http://play.google.com/store/account/subscriptions")
        }
        .let(::startActivity)

}
