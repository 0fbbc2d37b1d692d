/*
 * Builds the account screen's menu and runs sign-out. getItems puts together the email, user-id,
 * change-password and sign-out entries in display order, and listOfNotNull drops whichever are
 * null. The three fixed entries are built lazily on the first getItems call. The email entry is
 * rebuilt on each call because it needs suspend lookups. The sign-out entry only asks the view for
 * a dialog. The logout itself is the public signOut, which runs the interactor logout in a
 * background task and sends the user home on success.
 */
package app.profile.presenter

import app.core.coroutines.CoroutineDispatchers
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.magazine.profile.interactor.SettingsInteractor
import app.magazine.profile.interactor.UserProfileInteractor
import app.navigation.AppNavigator
import app.profile.view.ActionMenuItem
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.profile.view.ProfileIcon
import app.profile.view.screen.PreferencesScreen
import app.profile.view.screen.SignOutDialogView
import com.audiencemedia.app489.R
import com.gigya.android.sdk.Gigya
import com.calnovo.analytics.domain.repository.AnalyticsRepository

class AccountPresenter(
    view: PreferencesView,
    configurationRepository: ConfigurationRepository,
    private val resourcesRepository: ResourcesRepository,
    settingsInteractor: SettingsInteractor,
    private val userProfileInteractor: UserProfileInteractor,
    calnovoAnalyticsRepository: AnalyticsRepository,
    private val appNavigator: AppNavigator,
    private val coroutineDispatchers: CoroutineDispatchers
) : NavigationListPresenter(
    view, appNavigator, configurationRepository, settingsInteractor, calnovoAnalyticsRepository,
    coroutineDispatchers
) {

    override val screenId: Int? = R.string.an_screen_account

    // Accounts signed in through a social provider get no email entry.
    private suspend fun getEmailItem(): PreferenceItem? {
        return if (hasSocialAccount()) {
            null
        } else {
            // No click handler is passed, so this entry only shows the email with an account icon.
            ActionMenuItem(
                title = getEmail(),
                icon = ProfileIcon.Resource(R.drawable.ic_account_circle_black_24_px)
            )
        }
    }

    /**
     * Built once, on first access. Tapping it logs the click and opens the USER_ID screen, titled
     * with the same string as the entry.
     */
    private val userIdItem: PreferenceItem by lazy {
        ActionMenuItem(resourcesRepository.getString(R.string.profile_account_userid), onClick = {
            trackClick(R.string.an_click_user_id)
            navigateToScreen(resourcesRepository.getString(R.string.profile_account_userid), PreferencesScreen.USER_ID)
        })
    }

    /**
     * The allow_change_password flag is read once, on first access. When it is false the entry is
     * null, and getItems leaves it out.
     */
    private val changePasswordItem: PreferenceItem? by lazy {
        if (resourcesRepository.getBoolean(R.bool.allow_change_password)) {
            ActionMenuItem(resourcesRepository.getString(R.string.profile_account_changepassword), onClick = {
                trackClick(R.string.an_click_change_password_user_profile)
                appNavigator.navigateToChangePassword()
            })
        } else null
    }

    /**
     * The click does nothing beyond tracking if the view does not implement SignOutDialogView. The
     * actual logout is signOut.
     */
    private val signOutItem: PreferenceItem by lazy {
        ActionMenuItem(resourcesRepository.getString(R.string.profile_account_signout), onClick = {
            trackClick(R.string.an_click_sign_out_user_profile)
            (view as? SignOutDialogView)?.showSignOutDialog()
        })
    }

    override suspend fun getItems(): List<PreferenceItem> = listOfNotNull(
        getEmailItem(),
        userIdItem,
        changePasswordItem,
        signOutItem
    )

    /**
     * Loading is shown before the task starts and hidden on both the success and the error path.
     * Any new branch must also call hideLoading, or the spinner stays.
     */
    fun signOut() {
        view.showLoading()
        runTask({
            userProfileInteractor.logoutUser()
            // Runs only after logoutUser returns, so library sync keeps running if the logout call
            // fails.
            view.stopLibrarySync()
        }, onSuccess = {
            if (userProfileInteractor.hasGigya()) {
                // The Gigya session is ended only after the app-side logout succeeded, and only
                // when the interactor reports Gigya is in use.
                Gigya.getInstance().logout()
            }
            view.hideLoading()
            appNavigator.navigateHome(-1)
        }, onError = {
            view.hideLoading()
            view.onUnexpectedError()
        }, dispatchers = coroutineDispatchers)
    }
}
