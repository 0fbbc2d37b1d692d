/*
 * Lets authentication fragments report outcomes to their host activity; the extension uses a safe
 * cast, so a host that does not implement the interface yields null and callers must handle that.
 */
package authentication.signup.view

import android.view.View
import androidx.fragment.app.Fragment

/** Implemented by the activity hosting the authentication fragments. */
interface OnAuthenticationFragmentInteraction {
    fun authenticationError(message: String?)
    fun networkError(listener: View.OnClickListener)
    fun unexpectedError(listener: View.OnClickListener)
    fun authenticationSuccess()
    fun closeAuthenticationScreen()
}

/** The host activity when it takes the fragment's outcomes, else null. */
val Fragment.onAuthenticationFragmentInteraction: OnAuthenticationFragmentInteraction?
    get() = activity as? OnAuthenticationFragmentInteraction
