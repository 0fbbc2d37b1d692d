/*
 * Loads, checks and deletes the signed-in user's payment method for the payment summary screen,
 * reporting each outcome to PaymentPurchaseView. Every server call goes through BasePresenter's
 * runTask with the injected dispatchers, and its success or error lambda decides which view
 * callback runs. Analytics events carry the source screen and an optional payment type.
 */
package com.calnovo.app.core.presentation.profile.presenter

import android.util.SparseArray
import app.core.coroutines.CoroutineDispatchers
import app.core.presentation.presenter.BasePresenter
import app.domain.repository.user.UserManagerRepository
import app.navigation.AppNavigator
import app.settings.factory.PaymentProfileView
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.calnovo.stubs.payment.PaymentServer
import java.io.IOException
import javax.inject.Inject

class PaymentPurchasePresenter @Inject constructor(
    private val view: PaymentPurchaseView,
    private val userManagerRepository: UserManagerRepository,
    private val analyticsRepository: AnalyticsRepository,
    private val appNavigator: AppNavigator,
    private val dispatchers: CoroutineDispatchers
) : BasePresenter() {

    /**
     * A null profile means no stored method, so the view offers to add one; otherwise the profile
     * is mapped to PaymentProfileView and shown.
     */
    fun fetchUserPaymentProfile() {
        view.showLoading(true)
        runTask({ PaymentServer.paymentProfile(userManagerRepository.getUserId()) }, onSuccess = { profile ->
            if (profile == null) {
                view.showPaymentMethodCallToAction()
            } else {
                view.hideLoading()
                view.onPaymentProfileReceived(profile.toView())
            }
        }, onError = ::onLoadError, dispatchers = dispatchers)
    }

    fun fetchAutoRenewableSubscriptions() {
        // Runs before a delete: with no auto-renewing subscriptions the user may confirm the
        // deletion, and with any subscription the alert is shown instead.
        runTask({ PaymentServer.autoRenewableSubscriptions(userManagerRepository.getUserId()) }, onSuccess = {
            if (it.isEmpty()) view.showDeleteConfirmationDialog() else view.showAutoRenewableSubscriptionAlert()
        }, onError = ::onLoadError, dispatchers = dispatchers)
    }

    // The payment service deletes a method by its id alone.
    @Suppress("UNUSED_PARAMETER")
    fun deletePaymentMethod(id: Long, type: String) {
        runTask({ PaymentServer.deletePaymentProfile(userManagerRepository.getUserId(), id) },
            onSuccess = { view.onPaymentMethodDeleted() },
            onError = {
                if (it is IOException) view.onDeletePaymentMethodNetworkError()
                else view.onDeletePaymentMethodUnexpectedError()
            }, dispatchers = dispatchers)
    }

    /**
     * Tracks the action first, then opens the payment form under PAYMENT_FORM_REQUEST.
     */
    fun navigateToUpdatePaymentInfo(actionId: Int, sourceScreen: String, paymentType: String) {
        analyticsRepository.trackEvent(actionId, extras(sourceScreen, paymentType))
        appNavigator.navigateToPaymentForm(PAYMENT_FORM_REQUEST)
    }

    fun trackClickPaymentMethod(id: Int, sourceScreen: String, paymentType: String? = null) {
        analyticsRepository.trackClick(id, extras(sourceScreen, paymentType))
    }

    /**
     * Shared by the load calls: an IOException counts as a network failure and anything else as
     * unexpected.
     */
    private fun onLoadError(error: Throwable) {
        view.hideLoading()
        if (error is IOException) view.onNetworkError() else view.onUnexpectedError()
    }

    /**
     * The source screen is always sent and the payment type only when non-empty; for example null
     * or "" gives a one-entry array.
     */
    private fun extras(sourceScreen: String, paymentType: String?) = SparseArray<String>().apply {
        put(R.string.an_param_source_screen, sourceScreen)
        if (!paymentType.isNullOrEmpty()) put(R.string.an_param_payment_method_type, paymentType)
    }

    /**
     * Copies the fields in constructor order; the server's email becomes emailPaypal.
     */
    private fun PaymentServer.PaymentProfile.toView() = PaymentProfileView(
        id, provider, firstName, lastName, last4, email, address, city, provinceCode, countryCode
    )

    companion object {
        const val PAYMENT_FORM_REQUEST = 1003
    }
}
