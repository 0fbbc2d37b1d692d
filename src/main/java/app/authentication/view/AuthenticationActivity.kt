/*
 * Runs one of three account flows in one screen: sign-up through SignUpFragment, or sign-in and
 * password change through inflated forms whose submit buttons call signIn or changePassword. Both
 * forms go through request, which calls AccountServer on the io dispatcher under a progress
 * overlay and then, back on the main dispatcher, either runs a success step or turns the failure
 * into a snackbar. Every success path ends in authenticationSuccess, which sets RESULT_OK and
 * finishes, while closeAuthenticationScreen finishes with RESULT_CANCELED. The coroutine scope
 * stays open until onDestroy.
 */
package app.authentication.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import app.common.listener.LoginDoneListener
import app.common.util.EmailMaskUtils
import app.core.ui.extensions.createSnackbar
import app.core.ui.extensions.hideProgress
import app.core.ui.extensions.showProgress
import authentication.signup.view.OnAuthenticationFragmentInteraction
import authentication.signup.view.SignUpFragment
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.common.presentation.view.MainCoordinatorLayoutListener
import com.calnovo.stubs.account.AccountServer
import com.google.android.material.snackbar.Snackbar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * Hosts the sign-up form (EXTRA_MODE "sign_up", the default), the sign-in form ("sign_in") or the signed-in
 * user's change-password form ("change_password") and finishes with RESULT_OK once that is done.
 */
class AuthenticationActivity : AppCompatActivity(), OnAuthenticationFragmentInteraction, LoginDoneListener,
    MainCoordinatorLayoutListener {

    /**
     * Resolved on first use, once the application object exists; the cast requires the app's
     * Application to be CalnovoApplication, or it throws ClassCastException.
     */
    private val component by lazy { (application as CalnovoApplication).applicationComponent }
    /**
     * Coroutines started here resume on the main dispatcher, so success and error steps may touch
     * views directly.
     */
    private val scope by lazy { CoroutineScope(component.coroutineDispatchers().main) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        // Without EXTRA_TITLE the activity keeps its default title.
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        // Any other mode, including a missing extra, shows sign-up, and its fragment is added only
        // on first creation because the fragment manager restores it after recreation.
        when (intent.getStringExtra(EXTRA_MODE)) {
            // The forms are plain views, not fragments, so they are inflated again on every
            // creation, including after a configuration change.
            MODE_SIGN_IN -> showForm(R.layout.auth_sign_in_form, R.id.auth_sign_in_button) { signIn() }
            MODE_CHANGE_PASSWORD -> showForm(R.layout.auth_change_password_form, R.id.change_password_button) { changePassword() }
            // The sign-up arguments (source screen, email, account_id, namesFields) are the intent's extras.
            else -> if (savedInstanceState == null) supportFragmentManager.beginTransaction()
                .replace(R.id.auth_container, SignUpFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    /**
     * Inflates the layout into auth_container and wires the button; the button id must belong to
     * that layout.
     */
    private fun showForm(layout: Int, button: Int, submit: () -> Unit) {
        layoutInflater.inflate(layout, findViewById(R.id.auth_container), true)
        findViewById<Button>(button).setOnClickListener { submit() }
    }

    /**
     * Cancels the scope that request launches into.
     */
    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun signIn() {
        // The email is trimmed, but the password is sent exactly as typed.
        val email = findViewById<EditText>(R.id.auth_sign_in_email).text.toString().trim()
        val password = findViewById<EditText>(R.id.auth_sign_in_password).text.toString()
        // Retrying calls signIn again, so the fields are read afresh.
        request({ AccountServer.signIn(email, password) }, { signIn() }) {
            // The session is stored from the returned account before the screen closes, so a
            // caller reading the repository after RESULT_OK finds the user signed in.
            component.userManagerRepository().signIn(it.id, it.email)
            authenticationSuccess()
        }
    }

    /** The new password follows the sign-up form's rule and is typed twice; the account service checks the current one. */
    private fun changePassword() {
        val current = findViewById<EditText>(R.id.change_password_current).text.toString()
        val new = findViewById<EditText>(R.id.change_password_new)
        val confirm = findViewById<EditText>(R.id.change_password_confirm)
        val password = new.text.toString()
        // Regex.matches needs the whole password to fit the rule, not just part of it; a passing
        // password sets the error to null, which clears an earlier one.
        new.error = getString(R.string.authentication_password_rules_mismatch)
            .takeUnless { Regex(getString(R.string.password_validation_rule)).matches(password) }
        // The confirmation is compared only once the new password passes, so at most one field
        // shows an error; for example, "abc" failing the rule leaves confirm without an error even
        // if the two differ.
        confirm.error = getString(R.string.authentication_password_mismatch).takeIf { new.error == null && password != confirm.text.toString() }
        // Nothing is sent while either error is set.
        if (new.error != null || confirm.error != null) return
        // Empty when no session is stored.
        val userId = component.userManagerRepository().getUserId()
        // Retry runs the whole method again, so the fields are validated again before anything is
        // resent.
        request({ AccountServer.changePassword(userId, current, password) }, { changePassword() }) {
            Toast.makeText(this, R.string.change_password_done, Toast.LENGTH_LONG).show()
            authenticationSuccess()
        }
    }

    /** Runs the account service call off the main thread; its refusal, an unreachable service or a failure is shown. */
    private fun <T> request(call: () -> T, retry: () -> Unit, onSuccess: (T) -> Unit) {
        val dispatchers = component.coroutineDispatchers()
        // The overlay swallows taps until the call ends, so the form cannot be submitted twice
        // meanwhile.
        showProgress(this)
        scope.launch {
            // runCatching turns anything the io call throws into a failed Result instead of
            // letting it reach the scope.
            val result = runCatching { withContext(dispatchers.io) { call() } }
            // Removed before the outcome is handled, on success and failure alike.
            hideProgress(this@AuthenticationActivity)
            // A Refusal shows the string resource named after its code, or its own message when
            // the app has no such string, without a retry; an IOException or any other failure
            // offers a retry.
            result.onSuccess(onSuccess).onFailure {
                when (it) {
                    is AccountServer.Refusal ->
                        authenticationError(EmailMaskUtils.getErrorFromResource(this@AuthenticationActivity, it.code, it.message.orEmpty()))
                    is IOException -> networkError(View.OnClickListener { retry() })
                    else -> unexpectedError(View.OnClickListener { retry() })
                }
            }
        }
    }

    /**
     * A retry action keeps the snackbar until it is dismissed; without one it shows for the long
     * duration. When createSnackbar returns null, nothing is shown.
     */
    private fun showSnackbar(message: String, retry: View.OnClickListener?) {
        createSnackbar(
            this, message, if (retry == null) Snackbar.LENGTH_LONG else Snackbar.LENGTH_INDEFINITE,
            resources.getInteger(R.integer.snackbar_max_lines)
        )?.apply { retry?.let { setAction(R.string.auth_retry, it) } }?.show()
    }

    /**
     * A null message falls back to the generic unexpected-error text.
     */
    override fun authenticationError(message: String?) = showSnackbar(message ?: getString(R.string.unexpected_error), null)

    override fun networkError(listener: View.OnClickListener) =
        showSnackbar(getString(R.string.generic_network_error_message), listener)

    override fun unexpectedError(listener: View.OnClickListener) = showSnackbar(getString(R.string.unexpected_error), listener)

    /**
     * Every finished flow, the fragment's and onLoginDone included, reports RESULT_OK and closes.
     */
    override fun authenticationSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    override fun closeAuthenticationScreen() {
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * A finished login counts as any other success.
     */
    override fun onLoginDone() = authenticationSuccess()

    /**
     * The view handed to MainCoordinatorLayoutListener callers; activity_authentication must
     * contain it.
     */
    override fun getMainCoordinatorLayout(): View = findViewById(R.id.auth_coordinator)

    companion object {
        const val EXTRA_MODE = "EXTRA_MODE"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val MODE_SIGN_IN = "sign_in"
        const val MODE_CHANGE_PASSWORD = "change_password"
    }
}
