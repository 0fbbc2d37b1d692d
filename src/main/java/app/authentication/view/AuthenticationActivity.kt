package app.authentication.view

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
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
 * Hosts the sign-up form (EXTRA_MODE "sign_up", the default) or the sign-in form ("sign_in") and
 * finishes with RESULT_OK once the user is signed in.
 */
class AuthenticationActivity : AppCompatActivity(), OnAuthenticationFragmentInteraction, LoginDoneListener,
    MainCoordinatorLayoutListener {

    private val component by lazy { (application as CalnovoApplication).applicationComponent }
    private val scope by lazy { CoroutineScope(component.coroutineDispatchers().main) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_authentication)
        intent.getStringExtra(EXTRA_TITLE)?.let { title = it }
        if (intent.getStringExtra(EXTRA_MODE) == MODE_SIGN_IN) {
            layoutInflater.inflate(R.layout.auth_sign_in_form, findViewById(R.id.auth_container), true)
            findViewById<Button>(R.id.auth_sign_in_button).setOnClickListener { signIn() }
        } else if (savedInstanceState == null) {
            // The sign-up arguments (source screen, email, account_id, namesFields) are the intent's extras.
            supportFragmentManager.beginTransaction()
                .replace(R.id.auth_container, SignUpFragment().apply { arguments = intent.extras })
                .commit()
        }
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    private fun signIn() {
        val email = findViewById<EditText>(R.id.auth_sign_in_email).text.toString().trim()
        val password = findViewById<EditText>(R.id.auth_sign_in_password).text.toString()
        val dispatchers = component.coroutineDispatchers()
        showProgress(this)
        scope.launch {
            val result = runCatching { withContext(dispatchers.io) { AccountServer.signIn(email, password) } }
            hideProgress(this@AuthenticationActivity)
            result.onSuccess {
                component.userManagerRepository().signIn(it.id, it.email)
                authenticationSuccess()
            }.onFailure {
                when (it) {
                    is AccountServer.Refusal ->
                        authenticationError(EmailMaskUtils.getErrorFromResource(this@AuthenticationActivity, it.code, it.message.orEmpty()))
                    is IOException -> networkError(View.OnClickListener { signIn() })
                    else -> unexpectedError(View.OnClickListener { signIn() })
                }
            }
        }
    }

    private fun showSnackbar(message: String, retry: View.OnClickListener?) {
        createSnackbar(
            this, message, if (retry == null) Snackbar.LENGTH_LONG else Snackbar.LENGTH_INDEFINITE,
            resources.getInteger(R.integer.snackbar_max_lines)
        )?.apply { retry?.let { setAction(R.string.auth_retry, it) } }?.show()
    }

    override fun authenticationError(message: String?) = showSnackbar(message ?: getString(R.string.unexpected_error), null)

    override fun networkError(listener: View.OnClickListener) =
        showSnackbar(getString(R.string.generic_network_error_message), listener)

    override fun unexpectedError(listener: View.OnClickListener) = showSnackbar(getString(R.string.unexpected_error), listener)

    override fun authenticationSuccess() {
        setResult(RESULT_OK)
        finish()
    }

    override fun closeAuthenticationScreen() {
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onLoginDone() = authenticationSuccess()

    override fun getMainCoordinatorLayout(): View = findViewById(R.id.auth_coordinator)

    companion object {
        const val EXTRA_MODE = "EXTRA_MODE"
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val MODE_SIGN_IN = "sign_in"
    }
}
