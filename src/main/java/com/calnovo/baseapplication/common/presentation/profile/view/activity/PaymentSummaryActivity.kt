/*
 * Displays the user's payment profile and lets them add, edit or delete the payment method, with
 * the injected PaymentPurchasePresenter doing the fetching, navigation, deletion and tracking. The
 * presenter calls back through the PaymentPurchaseView methods below, which switch between four
 * panels: progress bar, summary, call-to-action and error view. A received profile fills the id
 * and type fields, which the delete dialog and the snackbar retry later read; a deletion resets
 * them. A successful payment form result refetches the profile and makes back or up navigation
 * return RESULT_OK to the caller.
 */
package com.calnovo.baseapplication.common.presentation.profile.view.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TableRow
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.material.snackbar.Snackbar
import com.calnovo.common.presentation.view.CalnovoToolbar
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.common.view.activity.BaseActivity

import com.calnovo.app.core.presentation.shared.di.component.PaymentSummaryComponentBuilder
import com.calnovo.app.core.presentation.shared.di.module.PaymentSummaryModule
import com.calnovo.app.core.presentation.shared.util.maskEmail
import com.calnovo.app.core.presentation.profile.presenter.PaymentPurchasePresenter
import com.calnovo.app.core.presentation.profile.presenter.PaymentPurchaseView
import app.settings.factory.PaymentProfileView
import com.calnovo.base.presentation.mvp.presenter.BasePresenter2
import com.calnovo.base.presentation.extensions.hide
import com.calnovo.base.presentation.extensions.show
import com.calnovo.base.presentation.extensions.showSnackbar
import com.calnovo.analytics.core.tracker.AnalyticsTracker

import javax.inject.Inject

/**
 * Serves as the presenter's view; most callbacks only toggle panel visibility or fill text views
 * from a PaymentProfileView.
 */
class PaymentSummaryActivity : BaseActivity(), PaymentPurchaseView {
    /**
     * Filled by setupComponent in onCreate; as a lateinit property, any read before injection
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var paymentPurchasePresenter: PaymentPurchasePresenter

    /**
     * Holds -1 until a profile arrives, and again after onPaymentMethodDeleted.
     */
    private var userPaymentProfileId: Long = -1L
    /**
     * Set from one of two string resources, PayPal or credit card, chosen in
     * onPaymentProfileReceived, and forwarded to the presenter for navigation, tracking and
     * deletion.
     */
    private var userPaymentProfileType: String = ""
    /**
     * Read from the launching intent in onCreate; stays empty when the extra is absent.
     */
    private var sourceScreen: String = ""
    /**
     * Only onActivityResult sets this and nothing clears it, so one successful form result holds
     * for the rest of the activity's life.
     */
    private var isPaymentUpdated = false

    private lateinit var toolbar: CalnovoToolbar
    private var rootView: View? = null

    /**
     * Built on first show and reused afterwards; the application name is formatted into the
     * message resource.
     */
    private val renewableSubscriptionsDialog: AlertDialog by lazy {
        with(AlertDialog.Builder(this)) {
            setMessage(String.format(
                    getString(R.string.payment_summary_auto_renewable_subscription),
                    getString(R.string.application_name)))
            setPositiveButton(getString(android.R.string.ok)) { dialog, _ -> dialog.dismiss() }
            create()
        }
    }

    /**
     * The confirm lambda reads the id and type fields when clicked, not when the dialog is built,
     * so it always uses the latest received profile.
     */
    private val deletionDialog: AlertDialog by lazy {
        with(AlertDialog.Builder(this)) {
            setMessage(getString(R.string.payment_summary_delete))
            setPositiveButton(getString(R.string.confirm)) { _, _ ->
                paymentPurchasePresenter.deletePaymentMethod(userPaymentProfileId, userPaymentProfileType)
            }
            setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
            create()
        }
    }

    /**
     * Exposes the injected presenter to BaseActivity, so it carries the same lateinit rule as the
     * field.
     */
    override val presenter: BasePresenter2
        get() = paymentPurchasePresenter

    /**
     * Injection must come before the profile fetch, and setContentView before setToolbar and
     * setListeners, because both look up views in the inflated layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        rootView = findViewById(android.R.id.content)
        setupComponent()
        setContentView(R.layout.activity_payment_summary)
        setToolbar()
        setListeners()
        paymentPurchasePresenter.fetchUserPaymentProfile()
        trackScreen()

        // orEmpty keeps the field non-null even when the extra is present but holds null.
        if (intent.hasExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN")) {
            sourceScreen = intent.getStringExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN").orEmpty()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean =
            when (item?.itemId) {
                // Returning true stops default handling; this branch sets the result and closes.
                android.R.id.home -> {
                    returnIfPaymentUpdated()
                    finish()
                    true
                }
                else -> super.onOptionsItemSelected(item)
            }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK for the payment form request sets the flag; a later cancel keeps an
        // earlier success.
        if (requestCode == PaymentPurchasePresenter.PAYMENT_FORM_REQUEST && resultCode == Activity.RESULT_OK) {
            isPaymentUpdated = true
            // Refetches so the summary reflects what the payment form changed.
            paymentPurchasePresenter.fetchUserPaymentProfile()
        }
    }

    /**
     * The result is set before super.onBackPressed finishes the activity, so the caller receives
     * it.
     */
    override fun onBackPressed() {
        returnIfPaymentUpdated()
        super.onBackPressed()
    }

    /**
     * The caller gets RESULT_OK if any activity result was an OK for the payment form request.
     */
    private fun returnIfPaymentUpdated() {
        if (isPaymentUpdated) {
            setResult(Activity.RESULT_OK)
        } else {
            setResult(Activity.RESULT_CANCELED)
        }
    }

    override fun showAutoRenewableSubscriptionAlert() = renewableSubscriptionsDialog.show()

    override fun showDeleteConfirmationDialog() = deletionDialog.show()

    /**
     * Clears the held profile so the screen matches having no payment method, then replaces the
     * summary panel with the call-to-action panel.
     */
    override fun onPaymentMethodDeleted() {
        userPaymentProfileId = -1L
        userPaymentProfileType = ""
        findViewById<LinearLayout>(R.id.payment_summary_root)?.let {
            hide(it)
        }

        findViewById<ConstraintLayout>(R.id.payment_method_call_to_action_root)?.let {
            show(it)
        }
    }

    /**
     * Network and unexpected delete errors share one indefinite snackbar that differs only in its
     * message.
     */
    override fun onDeletePaymentMethodNetworkError() {
        showDeletePaymentSnackbarWithMessage(getString(R.string.network_error))
    }

    override fun onDeletePaymentMethodUnexpectedError() {
        showDeletePaymentSnackbarWithMessage(getString(R.string.unexpected_error))
    }

    /**
     * A null profile only hides the call-to-action and error views, leaving the fields and panel
     * visibility as they were. The provider check ignores case, so "paypal" and "PAYPAL" both take
     * the PayPal branch, while any other provider, including an empty one, is shown as a credit
     * card. Billing info is filled in either case.
     */
    override fun onPaymentProfileReceived(paymentProfile: PaymentProfileView?) {
        findViewById<ConstraintLayout>(R.id.payment_method_call_to_action_root)?.let {
            hide(it)
        }
        findViewById<ConstraintLayout>(R.id.error_view)?.let {
            hide(it)
        }
        paymentProfile?.let {
            userPaymentProfileId = it.id
            if (it.provider.equals("PayPal", true)) {
                userPaymentProfileType = getString(R.string.an_value_payment_method_type_paypal)
                setupPaypalFields(it)
            } else {
                userPaymentProfileType = getString(R.string.an_value_payment_method_type_creditcard)
                setupCreditCardFields(it)
            }
            setupBillingInfoFields(it)
        }
    }

    /**
     * Network and unexpected fetch errors look the same on screen.
     */
    override fun onNetworkError() = showErrorView()

    override fun onUnexpectedError() = showErrorView()

    /**
     * Hides the three other panels so that only the progress bar is visible.
     */
    override fun showLoading(loading: Boolean) {
        findViewById<ProgressBar>(R.id.progress_bar)?.let {
            show(it)
        }

        findViewById<ConstraintLayout>(R.id.payment_method_call_to_action_root)?.let {
            hide(it)
        }

        findViewById<LinearLayout>(R.id.payment_summary_root)?.let {
            hide(it)
        }

        findViewById<ConstraintLayout>(R.id.error_view)?.let {
            hide(it)
        }
    }

    /**
     * Shows the summary panel but leaves the call-to-action and error views in whatever state they
     * are in.
     */
    override fun hideLoading() {
        findViewById<ProgressBar>(R.id.progress_bar)?.let {
            hide(it)
        }

        findViewById<LinearLayout>(R.id.payment_summary_root)?.let {
            show(it)
        }
    }

    /**
     * The error view is not touched here, so an earlier error view stays visible.
     */
    override fun showPaymentMethodCallToAction() {
        findViewById<ProgressBar>(R.id.progress_bar)?.let {
            hide(it)
        }

        findViewById<LinearLayout>(R.id.payment_summary_root)?.let {
            hide(it)
        }

        findViewById<ConstraintLayout>(R.id.payment_method_call_to_action_root)?.let {
            show(it)
        }
    }

    /**
     * Each listener reads sourceScreen and userPaymentProfileType at click time. The delete button
     * does not delete anything itself; it asks the presenter for auto-renewable subscriptions.
     * Deletion in this class runs only from deletionDialog's confirm button or the snackbar's
     * retry action.
     */
    private fun setListeners() {
        findViewById<Button>(R.id.add_payment_button)?.let {
            it.setOnClickListener {
                paymentPurchasePresenter.navigateToUpdatePaymentInfo(
                        R.string.an_action_add_payment_method,
                        sourceScreen,
                        userPaymentProfileType
                )
                paymentPurchasePresenter.trackClickPaymentMethod(
                        R.string.an_click_add_payment_method,
                        sourceScreen
                )
            }
        }

        findViewById<AppCompatButton>(R.id.btn_update)?.let {
            it.setOnClickListener {
                paymentPurchasePresenter.navigateToUpdatePaymentInfo(
                        R.string.an_action_edit_payment_method,
                        sourceScreen,
                        userPaymentProfileType
                )
            }
        }

        findViewById<AppCompatButton>(R.id.btn_delete)?.let {
            it.setOnClickListener {
                paymentPurchasePresenter.fetchAutoRenewableSubscriptions()
                paymentPurchasePresenter.trackClickPaymentMethod(
                        R.string.an_click_delete_payment_method,
                        sourceScreen,
                        userPaymentProfileType
                )
            }
        }

        // This is the retry button of the error view, and it repeats the profile fetch.
        findViewById<Button>(R.id.empty_state_view_cta_b)?.let {
            it.setOnClickListener {
                paymentPurchasePresenter.fetchUserPaymentProfile()
            }
        }
    }

    /**
     * Must run after setContentView, because the toolbar is looked up in the inflated layout.
     */
    private fun setToolbar() {
        toolbar = findViewById(R.id.toolbar)
        toolbar.setupWithActivity(this)
        toolbar.setHomeAsUpEnabled(true)
        toolbar.setTitleEnabled(true)
        toolbar.setTitleText(getString(R.string.payment_info_title))
    }

    /**
     * The state and country views show provinceCode and countryCode exactly as received.
     */
    private fun setupBillingInfoFields(paymentProfile: PaymentProfileView) {
        findViewById<TextView>(R.id.tv_address)?.let {
            it.text = paymentProfile.address
        }
        findViewById<TextView>(R.id.tv_city)?.let {
            it.text = paymentProfile.city
        }
        findViewById<TextView>(R.id.tv_state)?.let {
            it.text = paymentProfile.provinceCode
        }
        findViewById<TextView>(R.id.tv_country)?.let {
            it.text = paymentProfile.countryCode
        }
    }

    private fun setupComponent() {
        PaymentSummaryComponentBuilder.builder()
                .applicationComponent(applicationComponent)
                .activityModule(activityModule)
                .paymentSummaryModule(PaymentSummaryModule(this))
                .build()
                .inject(this)
    }

    /**
     * The PayPal and credit card layouts share the same rows, so the second row hidden by the
     * PayPal branch is shown again here. The card holder text is the first and last name joined by
     * one space.
     */
    private fun setupCreditCardFields(paymentProfile: PaymentProfileView) {
        findViewById<TableRow>(R.id.second_row)?.let {
            show(it)
        }

        findViewById<TextView>(R.id.tv_payment_method)?.let {
            it.text = String.format(getString(R.string.payment_summary_credit_card), paymentProfile.provider)
        }

        findViewById<TextView>(R.id.tv_first_row_label)?.let {
            it.text = getString(R.string.payment_summary_card_holder)
        }
        findViewById<TextView>(R.id.tv_first_row_item).text = "${paymentProfile.firstName} ${paymentProfile.lastName}"
        findViewById<TextView>(R.id.tv_second_row_label).text = getString(R.string.payment_summary_card_number)

        // A last4 of "0000" shows the full-mask string; any other value, such as "1234", is
        // formatted into the card mask resource.
        if ("0000" == paymentProfile.last4) {
            findViewById<TextView>(R.id.tv_second_row_item)?.let {
                it.text = getString(R.string.payment_summary_credit_all_card_mask)
            }
        } else {
            findViewById<TextView>(R.id.tv_second_row_item)?.let {
                it.text = String.format(
                        getString(R.string.payment_summary_credit_card_mask),
                        paymentProfile.last4
                )
            }
        }
    }

    /**
     * Only one row is used for PayPal. If emailPaypal is null, the first row item keeps its
     * previous text.
     */
    private fun setupPaypalFields(paymentProfile: PaymentProfileView) {
        findViewById<TableRow>(R.id.second_row)?.let {
            hide(it)
        }
        findViewById<TextView>(R.id.tv_payment_method)?.let {
            it.text = getString(R.string.payment_info_paypal)
        }
        findViewById<TextView>(R.id.tv_first_row_label)?.let {
            it.text = getString(R.string.payment_summary_email_address)
        }
        paymentProfile.emailPaypal?.let { email ->
            findViewById<TextView>(R.id.tv_first_row_item)?.let {
                it.text = email.maskEmail()
            }
        }
    }

    /**
     * Uses the rootView captured in onCreate, and shows nothing if it is null. LENGTH_INDEFINITE
     * keeps the snackbar up until it is acted on or dismissed. Retry repeats the delete with the
     * current id and type.
     */
    private fun showDeletePaymentSnackbarWithMessage(message: String) {
        rootView?.let {
            showSnackbar(
                    message,
                    Snackbar.LENGTH_INDEFINITE,
                    resources.getInteger(R.integer.snackbar_max_lines))?.apply {
                // showSnackbar() may return null, so setAction() is only called on a non-null result.
                setAction(getString(R.string.retry)) { _ ->
                    paymentPurchasePresenter.deletePaymentMethod(userPaymentProfileId, userPaymentProfileType)
                }
            }?.show()
        }
    }

    /**
     * The progress bar is not changed here.
     */
    private fun showErrorView() {
        findViewById<ConstraintLayout>(R.id.payment_method_call_to_action_root)?.let {
            hide(it)
        }

        findViewById<LinearLayout>(R.id.payment_summary_root)?.let {
            hide(it)
        }

        findViewById<ConstraintLayout>(R.id.error_view)?.let {
            show(it)
        }
    }

    /**
     * The vararg params are not used; each call tracks the same two screen-name resources.
     */
    override fun trackScreen(vararg params: String) {
        AnalyticsTracker.trackScreenView(getString(R.string.an_more), getString(R.string.an_payment_info))
    }
}
