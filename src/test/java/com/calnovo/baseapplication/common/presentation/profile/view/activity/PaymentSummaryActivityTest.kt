/*
 * Drives PaymentSummaryActivity against PaymentServer, whose profile and subscription maps are
 * keyed by user id 1001 and whose reachable flag makes calls fail. setUp swaps in an application
 * component with every coroutine dispatcher set to Dispatchers.Unconfined, so coroutine work
 * starts eagerly in the caller. Views are therefore checked right after a click, with one looper
 * idle for posted UI such as dialogs and snackbars. Each test signs in, clears the maps and the
 * log, and launches with source screen settings. It then checks which of the summary,
 * call-to-action, error and progress views show and which analytics events were logged.
 */
package com.calnovo.baseapplication.common.presentation.profile.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import app.core.coroutines.CoroutineDispatchers
import app.ui.di.component.ApplicationComponent
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.stubs.billing.PaymentFormActivity
import com.calnovo.stubs.payment.PaymentServer
import kotlinx.coroutines.Dispatchers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class PaymentSummaryActivityTest {
    /**
     * A getter re-reads the application on each access; setUp replaces the component on it.
     */
    private val app get() = RuntimeEnvironment.getApplication() as CalnovoApplication
    private val card = PaymentServer.PaymentProfile(7L, "Visa", "Ann", "Lee", "4242", null, "1 Elm Road", "Leeds", "WY", "GB")
    private val paypal = PaymentServer.PaymentProfile(8L, "PayPal", null, null, null, "reader@example.com", "2 Oak Lane", "York", "NY", "GB")

    @Before
    fun setUp() {
        val real = app.applicationComponent
        val now = Dispatchers.Unconfined
        // Delegation keeps every other dependency of the real component and overrides only the
        // dispatchers.
        app.applicationComponent = object : ApplicationComponent by real {
            override fun coroutineDispatchers() = CoroutineDispatchers(now, now, now)
        }
        // Profiles and subscriptions below are stored under this signed-in user's id.
        real.userManagerRepository().signIn("1001", "reader@example.com")
        PaymentServer.profiles.clear()
        PaymentServer.subscriptions.clear()
        ShadowLog.clear()
    }

    @After
    fun reset() {
        PaymentServer.reachable = true
    }

    /**
     * Stores the profile before building the activity so the first load sees it; null leaves the
     * cleared map empty, which is the no-payment-method case.
     */
    private fun launch(profile: PaymentServer.PaymentProfile? = card): PaymentSummaryActivity {
        profile?.let { PaymentServer.profiles["1001"] = it }
        val intent = Intent(app, PaymentSummaryActivity::class.java).putExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN", "settings")
        return Robolectric.buildActivity(PaymentSummaryActivity::class.java, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun dialog() = ShadowAlertDialog.getLatestAlertDialog()
    /**
     * Drains the main looper after the click so results posted by the confirmed action are shown.
     */
    private fun confirm() = dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick().also { idle() }
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun events(name: String) = ShadowLog.getLogsForTag("Analytics").map { it.msg }.filter { it.startsWith("event $name ") }
    /**
     * Idles first because the snackbar, and its retry action view, appears only after posted
     * failure handling.
     */
    private fun snackbarRetry(activity: Activity): TextView = activity.also { idle() }.findViewById(MaterialR.id.snackbar_action)

    @Test
    fun savedCardShowsHolderMaskedNumberAndAddress() {
        val a = launch()
        assertTrue(a.shown(R.id.payment_summary_root))
        assertFalse(a.shown(R.id.progress_bar))
        assertEquals("Credit card (Visa)", a.text(R.id.tv_payment_method))
        assertEquals("Ann Lee", a.text(R.id.tv_first_row_item))
        assertEquals("**** **** **** 4242", a.text(R.id.tv_second_row_item))
        assertEquals(listOf("1 Elm Road", "Leeds", "WY", "GB"),
            listOf(R.id.tv_address, R.id.tv_city, R.id.tv_state, R.id.tv_country).map { a.text(it) })
        assertEquals("**** **** **** ****", launch(card.copy(last4 = "0000")).text(R.id.tv_second_row_item))
    }

    @Test
    fun savedPaypalShowsMaskedEmail() {
        val a = launch(paypal)
        assertEquals("PayPal", a.text(R.id.tv_payment_method))
        assertEquals("r****r@example.com", a.text(R.id.tv_first_row_item))
        assertFalse(a.shown(R.id.second_row))
    }

    @Test
    fun noSavedMethodShowsCallToAction() {
        val a = launch(null)
        assertTrue(a.shown(R.id.payment_method_call_to_action_root))
        assertFalse(a.shown(R.id.payment_summary_root))
        assertFalse(a.shown(R.id.progress_bar))
    }

    @Test
    fun failedLoadShowsErrorViewWhoseRetryLoadsAgain() {
        PaymentServer.reachable = false
        val a = launch()
        assertTrue(a.shown(R.id.error_view))
        assertFalse(a.shown(R.id.payment_summary_root) || a.shown(R.id.progress_bar))
        PaymentServer.reachable = true
        a.click(R.id.empty_state_view_cta_b)
        assertFalse(a.shown(R.id.error_view))
        assertEquals("Ann Lee", a.text(R.id.tv_first_row_item))
    }

    @Test
    fun deleteWithAutoRenewablesExplainsWhyNot() {
        PaymentServer.subscriptions["1001"] = listOf("City Gardens monthly")
        launch().click(R.id.btn_delete)
        assertTrue(shadowOf(dialog()).message.toString().contains("Newsstand"))
        assertNotNull(PaymentServer.profiles["1001"])
        assertTrue(events("click_delete_payment_method").single().contains("payment_method_type=credit_card"))
    }

    @Test
    fun deleteWithoutAutoRenewablesConfirmsAndShowsCallToAction() {
        val a = launch()
        a.click(R.id.btn_delete)
        assertEquals("Delete this payment method?", shadowOf(dialog()).message.toString())
        confirm()
        assertNull(PaymentServer.profiles["1001"])
        assertTrue(a.shown(R.id.payment_method_call_to_action_root))
        assertFalse(a.shown(R.id.payment_summary_root))
    }

    @Test
    fun failedDeleteSnackbarRetryDeletesAgain() {
        val a = launch()
        a.click(R.id.btn_delete)
        PaymentServer.reachable = false
        confirm()
        assertEquals(a.getString(R.string.network_error), snackbarRetry(a).let { a.text(MaterialR.id.snackbar_text) })
        PaymentServer.reachable = true
        snackbarRetry(a).performClick()
        assertNull(PaymentServer.profiles["1001"])
        assertTrue(a.shown(R.id.payment_method_call_to_action_root))
    }

    @Test
    fun addAndUpdateOpenThePaymentFormForResultAndTrack() {
        val a = launch()
        a.click(R.id.btn_update)
        with(shadowOf(a).nextStartedActivityForResult) {
            assertEquals(PaymentFormActivity::class.java.name, intent.component!!.className)
            assertEquals(1003, requestCode)
        }
        assertTrue(events("edit_payment_method").single().contains("source_screen=settings"))

        val b = launch(null)
        b.click(R.id.add_payment_button)
        assertEquals(1003, shadowOf(b).nextStartedActivityForResult.requestCode)
        assertEquals(1, events("add_payment_method").size)
        assertEquals(1, events("click_add_payment_method").size)
    }

    @Test
    fun okResultReloadsAndUpOrBackReturnsOkAfterALaterCancel() {
        val a = launch()
        a.click(R.id.btn_update)
        PaymentServer.profiles["1001"] = paypal
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, null)
        assertEquals("PayPal", a.text(R.id.tv_payment_method))
        a.click(R.id.btn_update)
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        shadowOf(a).clickMenuItem(android.R.id.home)
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)

        val b = launch()
        b.click(R.id.btn_update)
        shadowOf(b).receiveResult(shadowOf(b).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        b.onBackPressed()
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).resultCode)
    }

    @Test
    fun screenViewIsTracked() {
        launch()
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg == "screen more/payment_info" })
    }

    // Rules and error paths

    @Test
    fun failuresOfTheSubscriptionCheckAndOfAStaleDeleteAreReported() {
        // A failed subscription check before delete shows the error view and opens no dialog. A
        // profile replaced between opening the dialog and confirming makes the delete fail with
        // unexpected_error, and the newer profile stays stored.
        val a = launch()
        PaymentServer.reachable = false
        a.click(R.id.btn_delete)
        assertTrue(a.shown(R.id.error_view))
        assertNull(dialog())

        PaymentServer.reachable = true
        val b = launch()
        b.click(R.id.btn_delete)
        PaymentServer.profiles["1001"] = paypal
        confirm()
        assertEquals(b.getString(R.string.unexpected_error), snackbarRetry(b).let { b.text(MaterialR.id.snackbar_text) })
        assertEquals(paypal, PaymentServer.profiles["1001"])
    }
}
