/*
 * Binds the view instance the module was built with as PaymentPurchaseView, so the presenter
 * receives that view.
 */
package com.calnovo.app.core.presentation.shared.di.module

import com.calnovo.app.core.presentation.profile.presenter.PaymentPurchaseView
import dagger.Module
import dagger.Provides

@Module
class PaymentSummaryModule(private val view: PaymentPurchaseView) {
    @Provides
    fun view(): PaymentPurchaseView = view
}
