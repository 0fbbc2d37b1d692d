/*
 * Runs a one-shot copy of the user's newsstand issues into the SDK repository on the app's
 * coroutine dispatchers.
 */
package app.profile.view

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.stubs.newsstand.NewsstandServer
import com.newsstand.core.util.coroutines.CoroutineLauncher

/** Copies the signed-in user's issues from the newsstand into the reader library, then stops. */
class LibrarySyncService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val component = (application as CalnovoApplication).applicationComponent
        val userId = component.userManagerRepository().getUserId()
        val library = component.sdkRepository()
        // The user id and the repository are captured before launch, so the copy targets the user
        // who was current when the service started.
        CoroutineLauncher.launch({
            try {
                // Issues are added one at a time; a failure partway through leaves the issues
                // already added in place.
                NewsstandServer.userIssues(userId).forEach { library.addIssue(it) }
            } finally {
                // Runs on success or failure. Stopping with a startId stops the service only if no
                // later start has arrived in the meantime.
                stopSelf(startId)
            }
        }, component.coroutineDispatchers())
        // The service is not restarted if its process is killed during a sync.
        return START_NOT_STICKY
    }
}
