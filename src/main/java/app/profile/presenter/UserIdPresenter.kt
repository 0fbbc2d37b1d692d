/*
 * Shows the current user id as the only row of a sub-screen, built on the NavigationListPresenter
 * base with the shared dependencies.
 */
package app.profile.presenter

import app.configuration.repository.ConfigurationRepository
import app.core.coroutines.CoroutineDispatchers
import app.domain.repository.user.UserManagerRepository
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.ActionMenuItem
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import com.calnovo.analytics.domain.repository.AnalyticsRepository

/** The signed-in user's id, as one row. */
class UserIdPresenter(
    view: PreferencesView,
    private val userRepository: UserManagerRepository,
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
     * The id is read each time the items are built; the row has no icon or click action, so it
     * only displays the text.
     */
    override suspend fun getItems(): List<PreferenceItem?> = listOf(ActionMenuItem(userRepository.getUserId()))
}
