/*
 * Helpers that turn an error code into a display message and hide the soft keyboard.
 */
package app.common.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object EmailMaskUtils {

    /** The string resource named after [internalError] when the app has one, else [message]. */
    fun getErrorFromResource(context: Context, internalError: String, message: String): String {
        // getIdentifier returns 0 when no string has that name, so the result is always either
        // that string's text or the message, never the code itself.
        val id = context.resources.getIdentifier(internalError, "string", context.packageName)
        return if (id != 0) context.getString(id) else message
    }

    /**
     * Hides the keyboard of view's window, and does nothing if the service is not an
     * InputMethodManager.
     */
    fun closeKeyBoard(activity: Activity, view: View) {
        (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
            ?.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
