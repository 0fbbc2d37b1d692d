/*
 * Wraps the application as a context and listens to every activity's lifecycle so it can close the
 * activity that last resumed. Registration happens once, at construction, and only resume and
 * destroy change the tracked activity.
 */
package app.ui.application

import android.app.Activity
import android.app.Application
import android.content.ContextWrapper
import android.os.Bundle

/** The application's context, which also knows the activity on top so that finish() can close it. */
class AppContextHolder(application: Application) : ContextWrapper(application), Application.ActivityLifecycleCallbacks {
    /**
     * The most recently resumed activity, or null once it is destroyed; finish() does nothing
     * while it is null.
     */
    private var top: Activity? = null

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun finish() {
        top?.finish()
    }

    override fun onActivityResumed(activity: Activity) {
        top = activity
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Identity check, so destroying an older activity does not clear a newer one that resumed
        // since.
        if (top === activity) top = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
