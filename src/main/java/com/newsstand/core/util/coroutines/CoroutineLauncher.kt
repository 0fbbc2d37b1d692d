/*
 * Runs a suspend block on the io dispatcher with no result returned to the caller.
 */
package com.newsstand.core.util.coroutines

import android.util.Log
import app.core.coroutines.CoroutineDispatchers
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Fire-and-forget work on the io dispatcher; a failure is logged and dropped.
 */
object CoroutineLauncher {
    private val onFailure = CoroutineExceptionHandler { _, e -> Log.w("CoroutineLauncher", "background work failed", e) }

    fun launch(block: suspend () -> Unit, dispatchers: CoroutineDispatchers) {
        // Each launch builds its own scope with a fresh SupervisorJob, so nothing else cancels the
        // work and callers get no handle to it; a failure reaches the handler, which logs a
        // warning instead of crashing.
        CoroutineScope(SupervisorJob() + dispatchers.io + onFailure).launch { block() }
    }
}
