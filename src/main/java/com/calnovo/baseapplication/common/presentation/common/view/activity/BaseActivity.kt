/*
 * Base for activities backed by a BasePresenter2: subclasses supply the presenter, and onDestroy
 * forwards to it after the platform teardown. The component getter requires the application to be
 * CalnovoApplication, and activityModule builds a fresh ActivityModule on every read.
 */
package com.calnovo.baseapplication.common.presentation.common.view.activity

import androidx.appcompat.app.AppCompatActivity
import app.ui.di.component.ApplicationComponent
import com.calnovo.base.presentation.mvp.presenter.BasePresenter2
import com.calnovo.baseapplication.common.presentation.common.di.ActivityModule
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication

abstract class BaseActivity : AppCompatActivity() {
    abstract val presenter: BasePresenter2

    protected val applicationComponent: ApplicationComponent
        get() = (application as CalnovoApplication).applicationComponent

    protected val activityModule: ActivityModule
        get() = ActivityModule(this)

    open fun trackScreen(vararg params: String) {}

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }
}
