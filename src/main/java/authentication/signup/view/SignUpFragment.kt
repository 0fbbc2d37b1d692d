/*
 * Runs the sign-up screen. It reads the navigation arguments to fill in the email, show a locked
 * account id field or show name fields. The create-account button, the keyboard Done action on the
 * confirm field and the error-retry actions all lead to the same submit path. That path passes the
 * field values to the presenter, which calls back through the view methods to flag field errors,
 * show legal text with links, toggle progress, list extra sign-up options, or report success and
 * failure. Injection in onCreate must finish before onViewCreated reads the presenter. Facebook
 * activity results go to a button found in the extra-options list after its first layout.
 */
package authentication.signup.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.audiencemedia.app489.R
import com.facebook.CallbackManager
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputEditText
import com.calnovo.baseapplication.common.presentation.authentication.view.custom.AnalyticsTrackerScreen
import com.calnovo.baseapplication.common.presentation.authentication.view.custom.FacebookAuthButton
import com.calnovo.baseapplication.common.presentation.authentication.view.custom.NNTextInputLayout
import com.calnovo.baseapplication.common.presentation.common.view.custom.PasswordTextInputEditText
import com.calnovo.baseapplication.common.presentation.library.view.custom.CalnovoConversionButton
import com.calnovo.common.presentation.view.ScreenDecoration
import com.calnovo.sdk.presentation.common.util.UIUtilsSDK
import com.calnovo.sdk.utils.StringUtils

import com.calnovo.analytics.core.tracker.AnalyticsTracker
import app.authentication.signup.presenter.SignUpPresenter
import app.authentication.view.adapter.AuthOptionsAdapter
import app.common.di.component.DaggerAuthenticationComponent
import app.common.di.component.DaggerGigyaComponent
import app.common.di.module.AuthenticationModule
import app.common.di.module.FragmentModule
import app.common.di.module.GigyaAuthenticationModule
import app.common.domain.texts.OverridableText
import app.common.listener.LoginDoneListener
import app.common.util.EmailMaskUtils
import app.core.ui.extensions.createSnackbar
import app.core.ui.extensions.gone
import app.core.ui.extensions.hideProgress
import app.core.ui.extensions.isVisible
import app.core.ui.extensions.setClickableLink
import app.core.ui.extensions.showProgress
import app.core.ui.extensions.visible
import app.ui.base.fragment.BaseFragment

import javax.inject.Inject

/**
 * Acts as both the SignUpView the presenter drives and the screen the analytics tracker reports,
 * with getSourceScreen and trackScreen serving that side.
 */
class SignUpFragment : BaseFragment<SignUpPresenter>(),
    SignUpView, AnalyticsTrackerScreen {

    /**
     * Filled by initializeInjector; because it is lateinit, reading presenter before injection has
     * run throws instead of returning null.
     */
    @Inject
    lateinit var injectedPresenter: SignUpPresenter
    override val presenter: SignUpPresenter
        get() = injectedPresenter

    /**
     * Stays null until addExtraSignUpOptions builds it, so setupSpecificAuthButtons treats a
     * missing adapter like a missing Facebook option (-1).
     */
    private var authOptionsAdapter: AuthOptionsAdapter? = null
    private val facebookCallbackManager: CallbackManager = CallbackManager.Factory.create()
    /**
     * Set only after the options list has laid out and holds a Facebook entry; while null,
     * onActivityResult drops the Facebook result.
     */
    private var facebookAuthButton: FacebookAuthButton? = null

    /**
     * Assigned in onAttach when the host implements the interface; it is public, so a caller may
     * also set it directly.
     */
    var loginDoneListener: LoginDoneListener? = null

    /**
     * Starts empty and is replaced only when the SIGN_UP_SOURCESCREEN argument exists; it is
     * returned by getSourceScreen and passed to the options adapter.
     */
    var sourceScreenString: String = ""
    var email: String = ""

    /**
     * Links each OverridableText key to a view id in fragment_signup (eight entries: title,
     * description, the create button and the five input layouts); setTexts hands
     * presenter.textsToOverride to overrideTexts together with the root view.
     */
    override val textViewRefs: Map<OverridableText, Int> = mapOf(
        OverridableText.TITLE to R.id.sign_up_title,
        OverridableText.DESCRIPTION to R.id.sign_up_description,
        OverridableText.CREATE_ACCOUNT to R.id.create_account_button,
        OverridableText.EMAIL_TIP to R.id.email_tip,
        OverridableText.FIRST_NAME_TIP to R.id.firstName_tip,
        OverridableText.LAST_NAME_TIP to R.id.lastName_tip,
        OverridableText.PASSWORD_TIP to R.id.password_tip,
        OverridableText.CONFIRM_PASSWORD_TIP to R.id.confirm_password_tip
    )

    override fun getSourceScreen(): String = sourceScreenString

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs here, before any view callback, because onViewCreated calls the presenter straight
        // away.
        initializeInjector()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching, as the fragment system adds the view itself; the screen view
        // is tracked each time a view is created, so coming back to this fragment records it
        // again.
        return inflater.inflate(R.layout.fragment_signup, container, false).also {
            trackScreen()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These presenter checks may call showLegalInformation, checkConsent or
        // addExtraSignUpOptions, which use requireView; that works here because the view already
        // exists.
        presenter.checkCurrentNewsstandRequiresExplicitConsent()
        presenter.checkExistsPublisherName()
        presenter.getSignUpExtraOptions()
        // Every key is optional, but a key that is present with a null string value fails at !!.
        arguments?.also {
            if (it.containsKey("SIGN_UP_SOURCESCREEN")) {
                sourceScreenString = it.getString("SIGN_UP_SOURCESCREEN")!!
            }
            if (it.containsKey("email")) {
                email = it.getString("email")!!
            }
            // An account id argument shows that field already filled and disabled; see
            // showAccountIdField.
            if (it.containsKey("account_id")) {
                showAccountIdField(it.getString("account_id")!!)
            }
            if (it.containsKey("namesFields")) {
                showFirstLastNameFields()
            }
        }
        // On tablets the close button is hidden, so only phones get this way out.
        if (UIUtilsSDK.isTablet(context)) {
            requireView().findViewById<ImageView>(R.id.close_button).gone()
        }
        // Comes after the arguments are read, so the email argument is available when the field is
        // filled.
        setTexts()
        setViewListeners()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is LoginDoneListener) loginDoneListener = context
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onAuthenticationSuccess() {
        loginDoneListener?.onLoginDone()
    }

    /**
     * Maps the raw error through EmailMaskUtils with the host activity; if the fragment is
     * detached, null is passed on as the error.
     */
    override fun onAuthenticationFailed(internalError: String, message: String) {
        onAuthenticationFragmentInteraction?.authenticationError(
            activity?.let { EmailMaskUtils.getErrorFromResource(it, internalError, message) }
        )
    }

    /**
     * The retry action calls signUpProcess again, so it sends whatever the fields hold at retry
     * time, not the values from the failed attempt.
     */
    override fun onNetworkError() {
        onAuthenticationFragmentInteraction?.networkError(View.OnClickListener {

            signUpProcess()
        })
    }

    override fun onUnexpectedError() {
        onAuthenticationFragmentInteraction?.unexpectedError(View.OnClickListener {

            signUpProcess()
        })
    }

    override fun onSuccess() {
        onAuthenticationFragmentInteraction?.authenticationSuccess()
    }

    override fun hideLoading() {
        // Does nothing unless the host is an AppCompatActivity, the same check used by both
        // showLoading variants.
        activity?.run { (this as? AppCompatActivity)?.let { hideProgress(it) } }
    }

    override fun onAuthenticationError(errorMessage: String) {
        // The isAdded check keeps resources and the snackbar line limit from being read once the
        // fragment is detached.
        if (isAdded) {
            activity?.let {
                createSnackbar(
                    it, errorMessage, Snackbar.LENGTH_LONG,
                    resources.getInteger(R.integer.snackbar_max_lines)
                )
            }?.show()
        }
    }

    /**
     * Fills the application name into both templates, then adds the terms, privacy and cookies
     * links once the final text is in place.
     */
    override fun showLegalInformation(titleText: Int, checkboxDescriptionText: Int) {
        requireView().findViewById<TextView>(R.id.checkbox_description)?.let {
            it.text =
                String.format(getString(checkboxDescriptionText), getString(R.string.application_name))
        }
        requireView().findViewById<TextView>(R.id.terms_of_service_button)?.let {
            it.text = String.format(getString(titleText), getString(R.string.application_name))
        }
        createLinks()
    }

    /**
     * Same as showLegalInformation, but it uses presenter.publisherName and the publisher links,
     * which have no cookies link.
     */
    override fun showPublisherLegalInformation(titleText: Int, checkboxDescriptionText: Int) {
        requireView().findViewById<TextView>(R.id.checkbox_description)?.let {
            it.text = String.format(getString(checkboxDescriptionText), presenter.publisherName)
        }
        requireView().findViewById<TextView>(R.id.terms_of_service_button)?.let {
            it.text = String.format(getString(titleText), presenter.publisherName)
        }
        createPublisherLinks()
    }

    /**
     * The checkbox is an opt-out, so its state is the inverse of consent: checkConsent(true)
     * leaves it unchecked, and an unchanged box then submits false.
     */
    override fun checkConsent(isChecked: Boolean) {
        requireView().findViewById<CheckBox>(R.id.opt_out_marketing_checkbox)?.let {
            it.isChecked = !isChecked
        }
    }

    /**
     * Each of these five validation callbacks puts a message on one input layout;
     * clearInputFieldsError removes them all at the start of the next attempt.
     */
    override fun incorrectEmail() {
        requireView().findViewById<NNTextInputLayout>(R.id.email_tip).error =
            getString(R.string.authentication_email_incorrect)
    }

    override fun incorrectPasswordFormat() {
        requireView().findViewById<NNTextInputLayout>(R.id.password_tip).error =
            getString(R.string.authentication_password_rules_mismatch)
    }

    override fun passwordsMismatch() {
        requireView().findViewById<NNTextInputLayout>(R.id.confirm_password_tip).error =
            getString(R.string.authentication_password_mismatch)
    }

    override fun firstNameEmpty() {
        requireView().findViewById<NNTextInputLayout>(R.id.firstName_tip).error =
            getString(R.string.obligatory_field_cannot_be_empty)
    }

    override fun lastNameEmpty() {
        requireView().findViewById<NNTextInputLayout>(R.id.lastName_tip).error =
            getString(R.string.obligatory_field_cannot_be_empty)
    }

    /**
     * Builds the adapter from the option ids and sourceScreenString, adds margin decoration, sets
     * a vertical LinearLayoutManager and then waits for layout before looking for specific
     * buttons.
     */
    override fun addExtraSignUpOptions(extraAuthOptions: List<Int>) {
        requireView().findViewById<RecyclerView>(R.id.fragment_signup_form_extra_auth_options_rv)
            ?.also { recyclerView ->
                authOptionsAdapter = AuthOptionsAdapter(
                    recyclerView.context, extraAuthOptions, this, sourceScreenString
                )
                recyclerView.addItemDecoration(
                    ScreenDecoration(
                        recyclerView.context,
                        R.dimen.authentication_decoration_margin
                    )
                )
                recyclerView.adapter = authOptionsAdapter
                recyclerView.layoutManager = LinearLayoutManager(activity)
                // Item views exist only after layout, so the Facebook button search waits for the
                // first global layout pass.
                recyclerView.viewTreeObserver?.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            setupSpecificAuthButtons()
                            // Removes itself after the first pass, so the search runs once and not
                            // on every later layout.
                            requireView().findViewById<RecyclerView>(
                                R.id.fragment_signup_form_extra_auth_options_rv
                            )?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        }
                    }
                )
            }
        // Makes the list visible in any case, even if the RecyclerView was not found above (the
        // call is then skipped).
        requireView().findViewById<RecyclerView>(R.id.fragment_signup_form_extra_auth_options_rv)
            ?.visible()
    }

    override fun hideExtraSignUpOptions() {
        requireView().findViewById<RecyclerView>(R.id.fragment_signup_form_extra_auth_options_rv)
            ?.gone()
    }

    /**
     * Only successful results with the Facebook request code are forwarded; cancelled or other
     * results just go to super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (Activity.RESULT_OK == resultCode && requestCode == FacebookAuthButton.FACEBOOK_LOGIN_REQUEST_CODE) {
            facebookAuthButton?.onFacebookSignInResult(requestCode, resultCode, data)
        }
    }

    private fun setTexts() {
        // Overrides are applied only while a view exists; the email field is then filled only when
        // a non-empty email argument came in.
        view?.run { overrideTexts(requireView(), presenter.textsToOverride) }
        if (!StringUtils.isEmptyOrNull(email)) {
            requireView().findViewById<TextInputEditText>(R.id.email_field)?.setText(email)
        }
    }

    private fun setViewListeners() {
        // Pressing Done on the confirm field clicks the create button, so it follows the same
        // keyboard-close and submit path; returning false leaves the default IME handling in
        // place.
        requireView().findViewById<PasswordTextInputEditText>(R.id.confirm_password_field)?.setOnEditorActionListener(
            TextView.OnEditorActionListener { _, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requireView().findViewById<CalnovoConversionButton>(R.id.create_account_button)
                        .performClick()
                }
                false
            }
        )
        requireView().findViewById<ImageView>(R.id.close_button).apply {
            setOnClickListener {
                // The keyboard is closed before the screen is dismissed; the create button below
                // does the same before submitting.
                activity?.run { EmailMaskUtils.closeKeyBoard(this, it) }
                closeAuthenticationScreen()
            }
        }

        requireView().findViewById<CalnovoConversionButton>(R.id.create_account_button).apply {
            setOnClickListener {
                activity?.run { EmailMaskUtils.closeKeyBoard(this, it) }
                signUpProcess()
            }
        }
    }

    private fun closeAuthenticationScreen() {
        onAuthenticationFragmentInteraction?.closeAuthenticationScreen()
    }

    private fun createLinks() {
        setClickableLink(
            requireView().findViewById(R.id.terms_of_service_button),
            getString(R.string.sign_up_terms_of_service)
        ) {
            presenter.openSignUpTermsOfService(getString(R.string.an_sign_up))
        }
        setClickableLink(
            requireView().findViewById(R.id.terms_of_service_button),
            getString(R.string.sign_up_privacy_policy)
        ) {
            presenter.openSignUpPrivacyPolicy(getString(R.string.an_sign_up))
        }
        setClickableLink(
            requireView().findViewById(R.id.terms_of_service_button),
            getString(R.string.sign_up_cookies)
        ) {
            presenter.openSignUpCookies()
        }
    }

    private fun createPublisherLinks() {
        setClickableLink(
            requireView().findViewById(R.id.terms_of_service_button),
            getString(R.string.sign_up_terms_of_service)
        ) {
            presenter.openSignUpPublisherTermsAndConditions()
        }
        setClickableLink(
            requireView().findViewById(R.id.terms_of_service_button),
            getString(R.string.sign_up_privacy_policy)
        ) {
            presenter.openSignUpPrivacyPolicy(getString(R.string.an_sign_up))
        }
    }

    private fun setupSpecificAuthButtons() {
        // Asks the adapter for the position of the "facebook" view type; no adapter or no such
        // entry gives -1, and then no lookup is made.
        val index: Int = authOptionsAdapter?.getButtonPositionByType(
            presenter.toViewType("facebook")
        ) ?: -1
        if (index != -1) {
            // findViewByPosition returns null for an item that is not laid out, and as? gives null
            // for a view of another type, so facebookAuthButton may stay null.
            facebookAuthButton = requireView().findViewById<RecyclerView>(
                R.id.fragment_signup_form_extra_auth_options_rv
            )?.layoutManager?.findViewByPosition(
                index
            ) as? FacebookAuthButton
        }
    }

    private fun signUpProcess() {
        // Clears the field errors before validation, so only errors from this attempt
        // are shown.
        clearInputFieldsError()
        // Arguments in order: email, password, confirmation, opt-out box state, account id (read
        // even when its field is hidden), then first and last name, each null unless its input
        // layout is visible.
        presenter.signUpProcess(
            requireView().findViewById<TextInputEditText>(R.id.email_field).text.toString(),
            requireView().findViewById<PasswordTextInputEditText>(R.id.password_field).text.toString(),
            requireView().findViewById<PasswordTextInputEditText>(R.id.confirm_password_field).text.toString(),
            requireView().findViewById<CheckBox>(R.id.opt_out_marketing_checkbox).isChecked,
            requireView().findViewById<TextInputEditText>(R.id.accountId_field).text.toString(),
            if (requireView().findViewById<NNTextInputLayout>(R.id.firstName_tip).isVisible) {
                requireView().findViewById<TextInputEditText>(R.id.firstName_field).text.toString()
            } else null,
            if (requireView().findViewById<NNTextInputLayout>(R.id.lastName_tip).isVisible) {
                requireView().findViewById<TextInputEditText>(R.id.lastName_field).text.toString()
            } else null
        )
    }

    private fun clearInputFieldsError() {
        requireView().findViewById<NNTextInputLayout>(R.id.email_tip).error = null
        requireView().findViewById<NNTextInputLayout>(R.id.password_tip).error = null
        requireView().findViewById<NNTextInputLayout>(R.id.confirm_password_tip).error = null
        requireView().findViewById<NNTextInputLayout>(R.id.firstName_tip).error = null
        requireView().findViewById<NNTextInputLayout>(R.id.lastName_tip).error = null
    }

    /**
     * Shows the layout, fills in the id and disables the field, so the passed id is displayed but
     * the user cannot change it.
     */
    private fun showAccountIdField(accountId: String) {
        requireView().findViewById<NNTextInputLayout>(R.id.accountId_tip).visible()
        requireView().findViewById<TextInputEditText>(R.id.accountId_field).setText(accountId)
        requireView().findViewById<TextInputEditText>(R.id.accountId_field).apply {
            isEnabled = false
        }
    }

    private fun showFirstLastNameFields() {
        requireView().findViewById<NNTextInputLayout>(R.id.firstName_tip).visible()
        requireView().findViewById<NNTextInputLayout>(R.id.lastName_tip).visible()
    }

    override fun initializeInjector() {
        activity?.run {
            // hasGigya picks which Dagger component injects the fragment; both inject the same
            // fragment with a FragmentModule. With no activity, nothing is injected and a later
            // presenter access throws.
            if (applicationComponent().configurationRepository().hasGigya()) {
                DaggerGigyaComponent.builder()
                    .applicationComponent(applicationComponent())
                    .gigyaAuthenticationModule(GigyaAuthenticationModule(this@SignUpFragment))
                    .fragmentModule(FragmentModule(this@SignUpFragment))
                    .build().inject(this@SignUpFragment)
            } else {
                DaggerAuthenticationComponent.builder()
                    .applicationComponent(applicationComponent())
                    .authenticationModule(AuthenticationModule(this@SignUpFragment))
                    .fragmentModule(FragmentModule(this@SignUpFragment))
                    .build().inject(this@SignUpFragment)
            }
        }
    }

    override fun showLoading() {
        activity?.run { (this as? AppCompatActivity)?.let { showProgress(it) } }
    }

    /**
     * A single entry point that shows or hides progress from a flag, with the same
     * AppCompatActivity check as the other two methods.
     */
    override fun showLoading(isLoading: Boolean) {
        activity?.run { (this as? AppCompatActivity)?.let { if (isLoading) showProgress(it) else hideProgress(it) } }
    }

    /**
     * Records a screen view with the authentication category string and the sign-up screen string.
     */
    override fun trackScreen() {
        AnalyticsTracker.trackScreenView(
            getString(R.string.an_authentication),
            getString(R.string.an_sign_up)
        )
    }

}
