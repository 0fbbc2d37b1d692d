/*
 * Builds a snackbar through the showSnackbar extension on the fragment's activity, with the line
 * count capped by the snackbar_max_lines integer resource.
 */
package common.util

import android.view.View
import androidx.fragment.app.Fragment
import com.audiencemedia.app489.R
import com.calnovo.base.presentation.extensions.showSnackbar
import com.google.android.material.snackbar.Snackbar

object SnackbarFactory {
    /**
     * A snackbar on the fragment's host, with the given duration or else the default, and an action when both
     * its text and listener are given.
     */
    fun makeSnackbar(fragment: Fragment, message: String, defaultDuration: Int, duration: Int?,
                     actionText: String?, listener: View.OnClickListener?): Snackbar? {
        // A fragment not attached to an activity gets null and no snackbar is shown.
        val activity = fragment.activity ?: return null
        return activity.showSnackbar(message, duration ?: defaultDuration,
            activity.resources.getInteger(R.integer.snackbar_max_lines))?.apply {
            // If only one of the text and the listener is given, no action is added and no error
            // is raised.
            if (actionText != null && listener != null) setAction(actionText, listener)
        }
    }
}
