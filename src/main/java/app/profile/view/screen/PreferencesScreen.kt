/*
 * Lists the preference screen sections, plus a sign-out dialog contract.
 */
package app.profile.view.screen

enum class PreferencesScreen {
    ACCOUNT, USER_ID, PREFERENCES, LIBRARY_STORAGE, DOWNLOAD_OPTIONS, READER, NOTIFICATIONS, SUPPORT, HOW_TO_NAVIGATE, ABOUT
}

interface SignOutDialogView {
    fun showSignOutDialog()
}
