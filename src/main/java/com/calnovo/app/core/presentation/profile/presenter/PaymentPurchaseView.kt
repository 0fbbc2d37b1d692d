/*
 * These are the screen callbacks PaymentPurchasePresenter drives: loading, the fetched profile or
 * an add-a-method prompt, load errors, the pre-delete subscription check, and delete outcomes with
 * their own error pair.
 */
package com.calnovo.app.core.presentation.profile.presenter

import app.settings.factory.PaymentProfileView

interface PaymentPurchaseView {
    fun showLoading(loading: Boolean)
    fun hideLoading()
    fun showPaymentMethodCallToAction()
    fun onPaymentProfileReceived(paymentProfile: PaymentProfileView?)
    fun onNetworkError()
    fun onUnexpectedError()
    fun showAutoRenewableSubscriptionAlert()
    fun showDeleteConfirmationDialog()
    fun onPaymentMethodDeleted()
    fun onDeletePaymentMethodNetworkError()
    fun onDeletePaymentMethodUnexpectedError()
}
