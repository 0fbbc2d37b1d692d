/*
 * Builds the Dagger application component on start and sets up the reader SDK through it.
 * applicationComponent is lateinit, so reading it before onCreate throws. The analytics tracker is
 * added before the reader is initialized, and the reader's thank-you callback archives the
 * finished issue in the library.
 */
package com.calnovo.baseapplication.initialization.presentation.view

import analytics.tracker.ReaderAnalyticsTracker
import android.app.Application
import app.ui.di.component.ApplicationComponent
import app.ui.di.component.DaggerApplicationComponent
import app.ui.di.module.ApplicationModule

class CalnovoApplication : Application() {
    lateinit var applicationComponent: ApplicationComponent

    override fun onCreate() {
        super.onCreate()
        applicationComponent = DaggerApplicationComponent.builder()
            .applicationModule(ApplicationModule(this))
            .build()
        with(applicationComponent.readerApi()) {
            addAnalyticTracker(ReaderAnalyticsTracker())
            initializeReader()
            setThankYouCallbackAction { applicationComponent.sdkRepository().archive(listOf(it.issueId)) }
        }
    }
}
