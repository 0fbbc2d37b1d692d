/*
 * Builds the top-level preferences menu as a list of tappable action items, each of which records
 * an analytics click and then opens a preferences sub-screen under a shared preferences title. The
 * items are created lazily on the first call to getItems and the same instances are reused
 * afterwards. Library, download and reader entries are always listed. The notifications entry is
 * listed only while at least one email notification flag is set.
 */
package app.profile.presenter

import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.core.coroutines.CoroutineDispatchers
import app.magazine.profile.interactor.PreferencesInteractor
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.ActionMenuItem
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.profile.view.screen.PreferencesScreen
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository

class PreferencesMenuPresenter(
    view: PreferencesView,
    configurationRepository: ConfigurationRepository,
    private val resourcesRepository: ResourcesRepository,
    settingsInteractor: SettingsInteractor,
    private val preferencesInteractor: PreferencesInteractor,
    calnovoAnalyticsRepository: AnalyticsRepository,
    appNavigator: AppNavigator,
    coroutineDispatchers: CoroutineDispatchers
) : NavigationListPresenter(
    view,
    appNavigator,
    configurationRepository,
    settingsInteractor,
    calnovoAnalyticsRepository,
    coroutineDispatchers
) {
    override val screenId: Int = R.string.an_preferences

    /**
     * Label strings are resolved once, when the item is first built, not on every getItems call.
     */
    private val libraryStorageItem by lazy {
        ActionMenuItem(resourcesRepository.getString(R.string.profile_preferences_library)) {
            trackClick(R.string.an_click_library_preferences)
            navigateToScreen(resourcesRepository.getString(R.string.profile_preferences), PreferencesScreen.LIBRARY_STORAGE)
        }
    }

    private val downloadOptionsItem by lazy {
        ActionMenuItem(resourcesRepository.getString(R.string.profile_preferences_download)) {
            trackClick(R.string.an_click_download_preferences)
            navigateToScreen(resourcesRepository.getString(R.string.profile_preferences), PreferencesScreen.DOWNLOAD_OPTIONS)
        }
    }

    private val readerItem by lazy {
        ActionMenuItem(resourcesRepository.getString(R.string.profile_preferences_reader)) {
            trackClick(R.string.an_click_reader_preferences)
            navigateToScreen(resourcesRepository.getString(R.string.profile_preferences), PreferencesScreen.READER)
        }
    }

    private val notificationsItem by lazy {
        ActionMenuItem(resourcesRepository.getString(R.string.profile_preferences_notifications)) {
            // Login state is checked at tap time, not when the list is built, so a user who signs
            // in later reaches the screen on their next tap.
            if (preferencesInteractor.isUserLogged()) {
                trackClick(R.string.an_click_notification_preferences)
                navigateToScreen(resourcesRepository.getString(R.string.profile_preferences), PreferencesScreen.NOTIFICATIONS)
            } else {
                // Users who are not logged in go to sign-in for a result instead, and no click is
                // tracked in this branch.
                appNavigator.navigateToSignInForResult(
                    resourcesRepository.getString(R.string.start_reading),
                    resourcesRepository.getString(R.string.an_value_payment_info_source_screen_settings),
                    1009
                )
            }
        }
    }

    /**
     * Order here is the display order. The flag check runs on every call, so the notifications
     * entry can appear or vanish between refreshes. For example, delivery false and marketing true
     * still gives four items, while both false gives three, because listOfNotNull drops the null.
     */
    override suspend fun getItems(): List<PreferenceItem> = listOfNotNull(
        libraryStorageItem,
        downloadOptionsItem,
        readerItem,
        if (preferencesInteractor.hasDeliveryEmailNotification || preferencesInteractor.hasMarketingEmailNotification) notificationsItem else null
    )
}
