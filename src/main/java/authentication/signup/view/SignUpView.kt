/*
 * Extends the sign-up contract with what extra auth-option buttons call on the screen, plus a
 * default that applies overridable texts by mapping each key to a view id through textViewRefs.
 */
package authentication.signup.view

import android.view.View
import android.widget.TextView
import app.common.domain.texts.OverridableText
import com.google.android.material.textfield.TextInputLayout

/** The sign-up screen as the extra auth-option buttons and the injector see it. */
interface SignUpView : SignUpContract {
    val textViewRefs: Map<OverridableText, Int>

    fun showLoading(isLoading: Boolean)
    fun onAuthenticationSuccess()
    fun onAuthenticationError(errorMessage: String)
    fun initializeInjector()

    /** Sets the text of each referenced view found under [view]; input layouts get it as their hint. */
    fun overrideTexts(view: View, texts: Map<OverridableText, String>?) {
        // Null texts does nothing; keys missing from textViewRefs, ids not found and views of
        // other types are skipped. TextInputLayout is matched first because it is a layout, not a
        // TextView.
        texts?.forEach { (key, text) ->
            when (val target = textViewRefs[key]?.let { view.findViewById<View>(it) }) {
                is TextInputLayout -> target.hint = text
                is TextView -> target.text = text
            }
        }
    }
}
