/*
 * A presenter base whose coroutines share one SupervisorJob; onDestroy cancels its children but
 * leaves the job itself active.
 */
package com.calnovo.base.presentation.mvp.presenter

import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

abstract class BasePresenter2 {
    protected val job = SupervisorJob()

    open fun onDestroy() {
        job.cancelChildren()
    }
}
