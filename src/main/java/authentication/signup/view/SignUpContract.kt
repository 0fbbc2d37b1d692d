/*
 * The presenter drives these callbacks: it sets up optional auth options and legal consent text,
 * toggles loading, reports the attempt's result, and makes one call for each failed form check.
 */
package authentication.signup.view

/** What SignUpPresenter tells the sign-up screen. */
interface SignUpContract {
    fun getSourceScreen(): String
    fun addExtraSignUpOptions(extraAuthOptions: List<Int>)
    fun hideExtraSignUpOptions()
    fun showLegalInformation(titleText: Int, checkboxDescriptionText: Int)
    fun showPublisherLegalInformation(titleText: Int, checkboxDescriptionText: Int)
    fun checkConsent(isChecked: Boolean)
    fun showLoading()
    fun hideLoading()
    fun onSuccess()
    fun onAuthenticationFailed(internalError: String, message: String)
    fun onNetworkError()
    fun onUnexpectedError()
    fun incorrectEmail()
    fun incorrectPasswordFormat()
    fun passwordsMismatch()
    fun firstNameEmpty()
    fun lastNameEmpty()
}
