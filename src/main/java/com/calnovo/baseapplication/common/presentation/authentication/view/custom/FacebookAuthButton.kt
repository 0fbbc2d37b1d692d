/*
 * Runs a Facebook sign-up in two steps: a click starts FacebookLoginActivity for a result from the
 * sign-up fragment, and that result must be passed into onFacebookSignInResult. The account call
 * runs on the io dispatcher inside a main-thread coroutine, after which the view gets success or a
 * mapped error. Dependencies come from the application component each time they are used.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.custom

import android.content.Context
import android.content.Intent
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.common.util.EmailMaskUtils
import app.magazine.profile.interactor.AuthenticationTrackingInteractor
import authentication.signup.view.SignUpView
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.stubs.account.AccountServer
import com.calnovo.stubs.facebook.FacebookLoginActivity
import com.facebook.CallbackManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException
import java.util.UUID

/**
 * Signs up with the user's Facebook identity: starts the Facebook login from the sign-up fragment and,
 * on its result, creates the account on the account service with the form's marketing choice and signs the user in.
 */
class FacebookAuthButton(
    context: Context,
    private val signUpView: SignUpView,
    private val sourceScreen: String
) : AppCompatButton(context) {

    /**
     * Created per button; results it consumes end onFacebookSignInResult early.
     */
    private val callbackManager = CallbackManager.Factory.create()
    /**
     * A getter, so the component is looked up on every access; the application must be a
     * CalnovoApplication or the cast throws.
     */
    private val component get() = (context.applicationContext as CalnovoApplication).applicationComponent

    init {
        setText(R.string.sign_up_with_facebook)
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only a Fragment can start the login, so the result returns to that fragment; for any
        // other view the click does nothing.
        setOnClickListener {
            (signUpView as? Fragment)?.startActivityForResult(
                Intent(context, FacebookLoginActivity::class.java), FACEBOOK_LOGIN_REQUEST_CODE
            )
        }
    }

    fun onFacebookSignInResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results the SDK's own callbacks take are not handled again.
        if (callbackManager.onActivityResult(requestCode, resultCode, data)) return
        // With no data or no email the attempt ends silently, before any loading is shown.
        val email = data?.getStringExtra(FacebookLoginActivity.EXTRA_EMAIL) ?: return
        val dispatchers = component.coroutineDispatchers()
        // False when the fragment has no view yet or the checkbox is missing.
        val optOutMarketing = (signUpView as? Fragment)?.view?.findViewById<CheckBox>(R.id.opt_out_marketing_checkbox)?.isChecked == true
        signUpView.showLoading(true)
        CoroutineScope(dispatchers.main).launch {
            val result = runCatching {
                withContext(dispatchers.io) {
                    // A new random UUID fills the second argument on every attempt.
                    AccountServer.signUp(email, UUID.randomUUID().toString(), data.getStringExtra(FacebookLoginActivity.EXTRA_FIRST_NAME),
                        data.getStringExtra(FacebookLoginActivity.EXTRA_LAST_NAME), null, optOutMarketing)
                }
            }
            // Runs before either branch, so loading clears on success and failure alike.
            signUpView.hideLoading()
            result.onSuccess {
                // Signs in with the id and email from the server's response, then tracks the
                // sign-up and notifies the view.
                component.userManagerRepository().signIn(it.id, it.email)
                AuthenticationTrackingInteractor(component.analyticsRepository()).trackSignUpAction(sourceScreen)
                signUpView.onAuthenticationSuccess()
            }.onFailure {
                // A service refusal gets a message built from its code, a network failure gets the
                // generic network text, and anything else gets the unexpected-error text.
                signUpView.onAuthenticationError(when (it) {
                    is AccountServer.Refusal -> EmailMaskUtils.getErrorFromResource(context, it.code, it.message.orEmpty())
                    is IOException -> context.getString(R.string.generic_network_error_message)
                    else -> context.getString(R.string.unexpected_error)
                })
            }
        }
    }

    companion object {
        /**
         * The request code the click passes to startActivityForResult.
         */
        const val FACEBOOK_LOGIN_REQUEST_CODE = 64206
    }
}
