/*
 * Builds the rows of the notifications sub-screen for NavigationListPresenter: a heading plus one
 * switch for each e-mail notification type that PreferencesInteractor reports as available. Each
 * switch reads its state from the SharedPreferences handed in and writes changes straight back to
 * them. PreferencesFragment opens these as the "notifications" file.
 */
package app.profile.presenter

import android.content.SharedPreferences
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.core.coroutines.CoroutineDispatchers
import app.magazine.profile.interactor.PreferencesInteractor
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.profile.view.ThumbnailNavItem
import app.profile.view.TitleItem
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository

/** The e-mail notifications the newsstand offers, each an on/off switch kept in [settings]. */
class NotificationsPresenter(
    view: PreferencesView,
    private val resourcesRepository: ResourcesRepository,
    private val preferencesInteractor: PreferencesInteractor,
    private val settings: SharedPreferences,
    configurationRepository: ConfigurationRepository,
    settingsInteractor: SettingsInteractor,
    calnovoAnalyticsRepository: AnalyticsRepository,
    appNavigator: AppNavigator,
    coroutineDispatchers: CoroutineDispatchers
) : NavigationListPresenter(
    view, appNavigator, configurationRepository, settingsInteractor, calnovoAnalyticsRepository, coroutineDispatchers
) {
    override val screenId: Int? = null

    /**
     * isOn is read once when the row is built and defaults to false. Flipping the switch stores
     * the new value asynchronously under key. The empty description keeps the fragment from
     * showing a second line.
     */
    private fun toggle(titleRes: Int, key: String) = ThumbnailNavItem(resourcesRepository.getString(titleRes), "",
        action = { settings.edit().putBoolean(key, it).apply() }, isOn = settings.getBoolean(key, false))

    override suspend fun getItems(): List<PreferenceItem?> = listOf(
        TitleItem(resourcesRepository.getString(R.string.profile_preferences_notifications)),
        if (preferencesInteractor.hasDeliveryEmailNotification) toggle(R.string.profile_preferences_notifications_delivery, "delivery_email") else null,
        if (preferencesInteractor.hasMarketingEmailNotification) toggle(R.string.profile_preferences_notifications_marketing, "marketing_email") else null
    )
}
