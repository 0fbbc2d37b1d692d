/*
 * Shows the download preferences: a section title followed by a single toggle for downloading over
 * mobile data. Both items are created once, when the presenter is constructed, and the toggle's
 * starting state is read from PreferencesInteractor at that moment. Flipping the toggle passes its
 * argument to saveDownloadUsingCellular. getItems hands back the same two instances on every call.
 */
package app.profile.presenter

import app.core.coroutines.CoroutineDispatchers
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.magazine.profile.interactor.PreferencesInteractor
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.profile.view.ThumbnailNavItem
import app.profile.view.TitleItem
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository

class PreferencesPresenter(
    view: PreferencesView,
    resourcesRepository: ResourcesRepository,
    configurationRepository: ConfigurationRepository,
    settingsInteractor: SettingsInteractor,
    calnovoAnalyticsRepository: AnalyticsRepository,
    appNavigator: AppNavigator,
    private val preferencesInteractor: PreferencesInteractor,
    coroutineDispatchers: CoroutineDispatchers
) : NavigationListPresenter(
    view, appNavigator, configurationRepository, settingsInteractor, calnovoAnalyticsRepository,
    coroutineDispatchers
) {

    override val screenId: Int? = R.string.an_screen_download_preferences

    /**
     * resourcesRepository is a plain constructor parameter, not a property. It can be used here
     * only because property initializers run during construction.
     */
    private val titleSection = TitleItem(
        resourcesRepository.getString(R.string.profile_preferences_download)
    )

    /**
     * isOn is read once, here. A value saved elsewhere later is not picked up by getItems until a
     * new presenter is created.
     */
    private val downloadUsingCellular = ThumbnailNavItem(
        resourcesRepository.getString(R.string.profile_preferences_download_mobile_data_title),
        resourcesRepository.getString(R.string.profile_preferences_download_mobile_data_description),
        action = { preferencesInteractor.saveDownloadUsingCellular(it) },
        isOn = preferencesInteractor.getDownloadUsingCellular()
    )

    /**
     * Neither item can be null, so the list always holds the title followed by the toggle.
     */
    override suspend fun getItems(): List<PreferenceItem> = listOfNotNull(titleSection, downloadUsingCellular)
}
