/*
 * Declares the contracts between the preferences and profile screens and whatever drives them:
 * what the preferences view shows, how app version and test mode surface, which clicks and
 * lifecycle steps are tracked, and how library sync starts.
 */
package app.profile.view

import android.util.SparseArray

interface PreferencesView {
    fun setup(items: List<PreferenceItem?>)
    fun getSourceScreen(): String
    fun showLoading()
    fun hideLoading()
    fun onNetworkError()
    fun onUnexpectedError()
    fun stopLibrarySync()
}

interface AppVersionView {
    val version: String
    fun showTestModeEnabled()
    fun showTestModeDisabled()
}

interface PreferencesAnalytics {
    fun onRefresh()
    fun onViewCreated()
    /**
     * Extras default to an empty array, so a click can be tracked with no parameters.
     */
    fun trackClick(viewId: Int, extras: SparseArray<String> = SparseArray())
}

interface ProfileContract {
    fun onPreferencesClicked()
}

interface LibrarySyncContract {
    fun goToFaqsAndHelp()
    fun goToLibrary()
    fun startLibrarySync()
}

interface LibrarySyncView {
    fun launchSyncService()
    fun onNetworkError()
}
