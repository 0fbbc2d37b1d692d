/*
 * Gives presenters one helper that runs work off the main thread and reports the outcome back on
 * it.
 */
package app.core.presentation.presenter

import app.core.coroutines.CoroutineDispatchers
import com.calnovo.base.presentation.mvp.presenter.BasePresenter2
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BasePresenter : BasePresenter2() {

    /**
     * Runs the task on the io dispatcher, then onSuccess or onError on the main dispatcher.
     */
    fun <T> runTask(task: suspend () -> T,
                    onSuccess: (T) -> Unit,
                    onError: (Throwable) -> Unit = {},
                    dispatchers: CoroutineDispatchers) {
        // The presenter's job joins the context, so cancelling that job cancels the task and skips
        // both callbacks.
        CoroutineScope(job + dispatchers.main).launch {
            val result = try {
                withContext(dispatchers.io) { task() }
            } catch (e: CancellationException) {
                // Cancellation is rethrown instead of passed to onError, so stopping the presenter
                // is never reported as a failure.
                throw e
            } catch (e: Throwable) {
                onError(e)
                return@launch
            }
            // It runs outside the try, so an exception thrown by onSuccess never reaches onError.
            onSuccess(result)
        }
    }
}
