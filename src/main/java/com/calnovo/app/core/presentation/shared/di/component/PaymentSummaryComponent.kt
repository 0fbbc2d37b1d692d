/*
 * A per-activity Dagger graph for PaymentSummaryActivity, built on ApplicationComponent so it can
 * use the application's exposed objects alongside its own modules.
 */
package com.calnovo.app.core.presentation.shared.di.component

import app.ui.di.component.ApplicationComponent
import com.calnovo.app.core.presentation.shared.di.module.PaymentSummaryModule
import com.calnovo.baseapplication.common.presentation.common.di.ActivityModule
import com.calnovo.baseapplication.common.presentation.common.di.PerActivity
import com.calnovo.baseapplication.common.presentation.profile.view.activity.PaymentSummaryActivity
import dagger.Component

@PerActivity
@Component(dependencies = [ApplicationComponent::class], modules = [ActivityModule::class, PaymentSummaryModule::class])
interface PaymentSummaryComponent {
    fun inject(activity: PaymentSummaryActivity)
}

/**
 * Entry to the generated builder; callers must supply ApplicationComponent and a
 * PaymentSummaryModule before build().
 */
object PaymentSummaryComponentBuilder {
    fun builder(): DaggerPaymentSummaryComponent.Builder = DaggerPaymentSummaryComponent.builder()
}
