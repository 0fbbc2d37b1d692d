/*
 * Declares every screen change the profile and settings code can request, so presenters depend on
 * this interface while AppNavigatorImpl turns each call into an Android intent. Parameters marked
 * @StringRes are resource ids that the implementation resolves; plain String arguments are used as
 * given.
 */
package app.navigation

import androidx.annotation.StringRes

interface AppNavigator {
    fun navigateHome(requestCode: Int)
    fun navigateToHomeAndSelectLibraryTab(requestCode: Int)
    fun navigateToScreen(title: String, screenName: String)
    /**
     * Implementations inherit the null default, and AppNavigatorImpl then uses its REQUEST_SIGN_IN
     * code.
     */
    fun navigateToSignInForResult(title: String, sourceScreen: String, requestCode: Int? = null)
    fun navigateToSignInFormForResult(sourceScreen: String)
    fun navigateToSignUpForResult(sourceScreen: String)
    fun navigateToPaymentSummary(sourceScreen: String)
    fun navigateToSyncLibrary()
    fun navigateToTermsOfService(@StringRes titleRes: Int, url: String)
    fun navigateToPrivacyPolicy(@StringRes titleRes: Int, url: String)
    fun navigateToCookiesPolicy(@StringRes titleRes: Int, @StringRes urlRes: Int)
    fun navigateToCCPA(@StringRes titleRes: Int, @StringRes urlRes: Int)
    fun navigateToDoNotSellMyData(@StringRes titleRes: Int, @StringRes urlRes: Int)
    fun navigateToExternalUrl(@StringRes titleRes: Int, @StringRes urlRes: Int)
    fun navigateToContactUsUrl(@StringRes titleRes: Int, @StringRes urlRes: Int, queryParams: String)
    fun navigateToContactUsEmail(@StringRes emailRes: Int, @StringRes chooserTitleRes: Int, @StringRes subjectRes: Int,
                                 @StringRes errorRes: Int, content: String)
    fun navigateToFollowedList(listType: String, title: String, itemType: String, position: Int, userId: String, followed: Boolean)
    fun navigateToInternationalStore()
    fun navigateToThirdPartyLibraries()
    fun navigateToChangePassword()
    fun navigateToRestorePurchases()
    fun navigateToPaymentForm(requestCode: Int)
}
