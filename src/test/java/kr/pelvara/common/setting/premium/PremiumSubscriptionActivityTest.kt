/*
 * Robolectric tests for the premium subscription screen. The screen prices the server's product
 * through the `BillingClient` used here and shows the benefit text. It shows the subscription
 * state from the signed-in user and opens payment only when a price is known. The client's shared
 * `PRICES` map and setup response code are set per test and reset after each one.
 */
package kr.pelvara.common.setting.premium

import android.view.View
import android.widget.TextView
import app.SignedIn
import app.chat.presenter.R
import app.idleUntil
import com.android.billingclient.api.BillingClient
import kr.pelvara.common.payment.PaymentActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.ApiStandIn
import java.text.SimpleDateFormat

@RunWith(RobolectricTestRunner::class)
class PremiumSubscriptionActivityTest {
    @get:Rule
    val signedIn = SignedIn(0)
    private val server get() = signedIn.server
    private val me get() = signedIn.me
    /**
     * One day (86,400,000 ms) past the time the test instance is created, used as the subscription
     * end.
     */
    private val expiry = System.currentTimeMillis() + 86_400_000

    /**
     * `PRICES` and `setupResponseCode` live on the `BillingClient` class, not on an instance, so
     * they are restored here to keep one test's setup out of the next.
     */
    @After
    fun resetBilling() {
        BillingClient.PRICES.clear()
        BillingClient.setupResponseCode = BillingClient.BillingResponseCode.OK
    }

    private fun open() = Robolectric.buildActivity(PremiumSubscriptionActivity::class.java).setup().get()

    private fun PremiumSubscriptionActivity.text(id: Int) = findViewById<TextView>(id)

    @Test
    fun registeredProductIsPricedAndSubscribeOpensPayment() {
        // The price is keyed by the server's product id. Without this entry the price view stays
        // hidden, as the second test shows.
        BillingClient.PRICES[server.productId] = "$4.99"
        me.subscription = ApiStandIn.Subscription("ACTIVE", expiry)
        val activity = open()
        idleUntil { activity.text(R.id.tv_price).visibility == View.VISIBLE }
        // The screen appends "/month" to the raw price string.
        assertEquals("$4.99/month", activity.text(R.id.tv_price).text.toString())
        assertEquals(server.benefitDescription, activity.text(R.id.tv_benefit).text.toString())
        // An ACTIVE state shows its end time in "yyyy-MM-dd HH:mm:ss" form.
        assertEquals("Active until " + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(expiry), activity.text(R.id.tv_subscribe_state).text.toString())

        activity.findViewById<View>(R.id.btn_subscribe).performClick()
        assertEquals(PaymentActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun unpricedProductLeavesSubscribeInertAndCancelShowsItsEnd() {
        me.subscription = ApiStandIn.Subscription("CANCEL", expiry)
        val activity = open()
        idleUntil { activity.text(R.id.tv_subscribe_state).visibility == View.VISIBLE }
        assertTrue(activity.text(R.id.tv_subscribe_state).text.startsWith("Cancelled; premium ends "))
        // No price was registered, so the price view stays gone and subscribe starts nothing.
        assertEquals(View.GONE, activity.text(R.id.tv_price).visibility)
        activity.findViewById<View>(R.id.btn_subscribe).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun failedBillingSetupToastsAndCloses() {
        // Any setup code other than OK makes the screen show the connection error toast and
        // finish.
        BillingClient.setupResponseCode = 3
        val activity = open()
        idleUntil { activity.isFinishing }
        assertEquals(activity.getString(R.string.premium_toast_billing_connection_error), ShadowToast.getTextOfLatestToast())
    }
}
