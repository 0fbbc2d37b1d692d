/*
 * Drives the sign-up screen: it checks form input, runs the sign-up request through runTask on the
 * injected dispatchers, and turns the outcome into calls on SignUpContract. Loading is shown
 * before each task and hidden on both the success and error paths. It also opens legal documents
 * through the navigator and tracks some of those clicks. It picks legal and opt-in text resources
 * from configuration flags unless the interactor supplies overrides. It also asks whether explicit
 * consent is required, and treats a failed lookup as requiring it.
 */
package app.authentication.signup.presenter

import android.util.Log
import android.util.SparseArray
import app.authentication.signup.mapper.toAuthViewType
import app.core.coroutines.CoroutineDispatchers
import app.core.presentation.presenter.BasePresenter
import app.configuration.repository.resources.ResourcesRepository
import app.magazine.profile.interactor.AuthenticationConfigurationInteractor
import app.magazine.profile.interactor.AuthenticationTrackingInteractor
import app.magazine.profile.interactor.SignUpInteractor
import app.navigation.AppNavigator
import authentication.signup.view.SignUpContract
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.data.webservice.configuration.exception.GigyaException
import com.calnovo.common.domain.exception.CalnovoErrorType
import com.calnovo.common.domain.exception.CalnovoException
import java.io.IOException

private const val TAG = "SignUpPresenter"

class SignUpPresenter(
    private var signUpContract: SignUpContract,
    private val signUpInteractor: SignUpInteractor,
    private val authenticationTrackingInteractor: AuthenticationTrackingInteractor,
    private val authenticationConfigurationInteractor: AuthenticationConfigurationInteractor,
    private val resourcesRepository: ResourcesRepository,
    private val navigator: AppNavigator,
    private val coroutineDispatchers: CoroutineDispatchers
) : BasePresenter() {

    /**
     * Resolved on first use, which is the password check in validateFields, then cached for the
     * presenter's lifetime; the interactor gives a string resource id and resourcesRepository
     * turns it into the rule text.
     */
    private val passwordValidationRule by lazy {
        resourcesRepository.getString(signUpInteractor.passwordValidationRule())
    }

    /**
     * Navigation happens before the click is tracked; openSignUpTermsOfService follows the same
     * order with the terms URL.
     */
    fun openSignUpPrivacyPolicy(sourceScreen: String) {
        navigator.navigateToPrivacyPolicy(R.string.legal_notices_item, authenticationConfigurationInteractor.getPrivacyPolicyUrl())
        trackOpenPrivacyPolicyEvent(sourceScreen)
    }

    fun openSignUpTermsOfService(sourceScreen: String) {
        navigator.navigateToTermsOfService(R.string.legal_notices_item, authenticationConfigurationInteractor.getTermsOfServiceUrl())
        trackOpenTermsOfServiceEvent(sourceScreen)
    }

    /**
     * Opens the same terms URL as openSignUpTermsOfService but records no tracking event, so it
     * takes no source screen.
     */
    fun openSignUpPublisherTermsAndConditions() {
        navigator.navigateToTermsOfService(R.string.legal_notices_item, authenticationConfigurationInteractor.getTermsOfServiceUrl())
    }

    fun openSignUpCookies() {
        // The cookies URL comes from a fixed string resource, not from the configuration
        // interactor.
        navigator.navigateToCookiesPolicy(R.string.legal_notices_item, R.string.cookies_url)
    }

    fun getSignUpExtraOptions() {
        val authList = signUpInteractor.getProperAuthOptions()

        // An empty option list hides the extra-options area instead of adding an empty one.
        if (authList.isNotEmpty()) {
            signUpContract.addExtraSignUpOptions(authList)
        } else {
            signUpContract.hideExtraSignUpOptions()
        }
    }

    fun toViewType(authOption: String) = toAuthViewType(authOption)

    fun checkExistsPublisherName() {
        if (authenticationConfigurationInteractor.existsPublisherName()) {
            // Example: custom privacy and custom terms URLs give the combined publisher text; only
            // a custom privacy URL gives the privacy-only text; a custom terms URL alone, or
            // neither, falls through to the terms-and-conditions text.
            val legalText =
                when { authenticationConfigurationInteractor.hasCustomPrivacyPolicyUrl() && authenticationConfigurationInteractor.hasCustomTermsOfServiceUrl() ->
                        R.string.sign_up_terms_and_conditions_privacy_policy_publisher
                        authenticationConfigurationInteractor.hasCustomPrivacyPolicyUrl() -> R.string.sign_up_privacy_policy_publisher
                        else -> { R.string.sign_up_terms_and_conditions_publisher } }

            // A non-null override from the interactor wins over the chosen legal text and over the
            // default opt-in text.
            signUpContract.showPublisherLegalInformation(signUpInteractor.overrideLegalText() ?: legalText,
                signUpInteractor.overrideOptInText() ?: R.string.sign_up_opt_in_publisher)
         } else {
            // Without a publisher name the generic texts are used, with the same override
            // priority.
            signUpContract.showLegalInformation(signUpInteractor.overrideLegalText() ?: R.string.sign_up_terms_and_conditions_and_cookies,
                signUpInteractor.overrideOptInText() ?: R.string.sign_up_opt_in )
        }
    }

    /**
     * Custom getters, so each read calls the interactor again instead of caching a value.
     */
    val textsToOverride get() = signUpInteractor.overrideTexts()

    fun hasCustomPrivacyPolicyUrl() = authenticationConfigurationInteractor.hasCustomPrivacyPolicyUrl()

    fun hasCustomTermsOfServiceUrl() = authenticationConfigurationInteractor.hasCustomTermsOfServiceUrl()

    val publisherName get() = authenticationConfigurationInteractor.getPublisherName()

    fun signUpProcess(
        email: String,
        password: String,
        passwordConfirmation: String,
        optOutMarketing: Boolean,
        accountId: String?,
        firstName: String?,
        lastName: String?
    ) {

        // When validation fails the method returns without showing progress or calling the
        // interactor; the failing check has already told the view.
        if (validateFields(email, password, passwordConfirmation, firstName, lastName)) {
            showProgress()
            // On success the sign-up is tracked with the view's source screen before the view is
            // told. On error, progress is hidden first. CalnovoException and GigyaException are
            // then mapped to specific messages, and anything else becomes an unexpected error.
            runTask(
                { signUpInteractor.doSignUp(email, password, optOutMarketing, accountId, firstName, lastName) },
                onSuccess = {
                    authenticationTrackingInteractor.trackSignUpAction(signUpContract.getSourceScreen())
                    handleSuccess()
                    hideProgress()
                },
                onError = { throwable ->
                    hideProgress()
                    when (throwable) {
                        is CalnovoException -> handleCalnovoException(throwable)
                        is GigyaException -> handleGigyaException(throwable)
                        else -> notifyUnexpectedError()
                    }
                },
                dispatchers = coroutineDispatchers
            )
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the view gets one error at a
     * time: with a bad email and mismatched passwords, only incorrectEmail is reported.
     */
    private fun validateFields(email: String, password: String, passwordConfirmation: String, firstName: String?, lastName: String?): Boolean {
        if (!signUpInteractor.validateEmail(email)) {
            notifyIncorrectEmail()
            return false
        }

        // A null name skips its check; only a non-null name goes to the interactor.
        if (firstName != null && !signUpInteractor.validateFirstName(firstName)) {
            notifyEmptyFirstName()
            return false
        }

        if (lastName != null && !signUpInteractor.validateLastName(lastName)) {
            notifyEmptyLastName()
            return false
        }

        // The first call here triggers the lazy lookup of passwordValidationRule.
        if (!signUpInteractor.validatePassword(password, passwordValidationRule)) {
            notifyIncorrectPasswordFormat()
            return false
        }

        if (!signUpInteractor.matchPasswords(password, passwordConfirmation)) {
            notifyPasswordMismatch()
            return false
        }

        return true
    }

    /**
     * If the lookup fails, the view is told consent is required, so a failure is handled the same
     * as a newsstand that requires explicit consent.
     */
    fun checkCurrentNewsstandRequiresExplicitConsent() {
        showProgress()
        runTask(
                { signUpInteractor.currentNewsstandRequiresExplicitConsent() },
                onSuccess = { requiresExplicitConsent ->
                    hideProgress()
                    signUpContract.checkConsent(requiresExplicitConsent)
                },
                onError = {
                    hideProgress()
                    signUpContract.checkConsent(true)
                },
                dispatchers = coroutineDispatchers
        )
    }

    internal fun handleSuccess() {
        signUpContract.onSuccess()
    }

    private fun showProgress() {
        signUpContract.showLoading()
    }

    internal fun hideProgress() {
        signUpContract.hideLoading()
    }

    private fun notifyAuthenticationFailedError(code: String, message: String) {
        signUpContract.onAuthenticationFailed(code, message)
    }

    internal fun notifyUnexpectedError() {
        signUpContract.onUnexpectedError()
    }

    private fun notifyNetworkError() {
        signUpContract.onNetworkError()
    }

    private fun notifyIncorrectEmail() {
        signUpContract.incorrectEmail()
    }

    private fun notifyIncorrectPasswordFormat() {
        signUpContract.incorrectPasswordFormat()
    }

    private fun notifyPasswordMismatch() {
        signUpContract.passwordsMismatch()
    }

    private fun notifyEmptyFirstName() {
        signUpContract.firstNameEmpty()
    }

    private fun notifyEmptyLastName() {
        signUpContract.lastNameEmpty()
    }

    private fun handleGigyaException(gigyaException: GigyaException) {
        // Only this error code / error item pair is reported to the view as an authentication error
        if (gigyaException.errorCode == 400009 && gigyaException.errorItem == 400003) {
            // Any other code and item pair is an unexpected error; loading is already hidden by the
            // caller. A null localized message is passed as an empty string.
            notifyAuthenticationFailedError(gigyaException.internalCode, gigyaException.localizedMessage ?: "")
        } else {
            notifyUnexpectedError()
        }
    }

    /**
     * An ApiError reports its code and message, each replaced by an empty string when null; a
     * NetworkError gets the network message; any other CalnovoException becomes an unexpected
     * error.
     */
    private fun handleCalnovoException(calnovoException: CalnovoException) {
        when (calnovoException) {
            is CalnovoErrorType.ApiError -> {
                try {
                    notifyAuthenticationFailedError(calnovoException.errorCode ?: "", calnovoException.errorMessage ?: "")
                } catch (exception: IOException) {
                    Log.e(TAG, "onError: " + exception.message, exception)
                    notifyUnexpectedError()
                }
            }
            is CalnovoErrorType.NetworkError -> notifyNetworkError()
            else -> notifyUnexpectedError()
        }
    }

    /**
     * Both tracking helpers send a one-entry SparseArray keyed by the source-screen parameter's
     * resource id and differ only in the event resource.
     */
    private fun trackOpenPrivacyPolicyEvent(sourceScreen: String) {
        val extraParams = SparseArray<String>()
        extraParams.put(R.string.an_param_source_screen, sourceScreen)
        authenticationTrackingInteractor.trackClickOnConditionsLink(R.string.an_click_privacy_policy, extraParams)
    }

    private fun trackOpenTermsOfServiceEvent(sourceScreen: String) {
        val extraParams = SparseArray<String>()
        extraParams.put(R.string.an_param_source_screen, sourceScreen)
        authenticationTrackingInteractor.trackClickOnConditionsLink(R.string.an_click_terms_and_conditions, extraParams)
    }
}
