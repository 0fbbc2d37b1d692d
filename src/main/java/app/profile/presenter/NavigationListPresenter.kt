/*
 * Shared base for preference-list screens. Subclasses supply screenId and getItems. When the view
 * is created, the presenter first reports the screen to analytics and then loads the items. A
 * refresh only reloads them. Items are loaded through BasePresenter's runTask with the injected
 * dispatchers, and the resulting list is passed to view.setup.
 */
package app.profile.presenter

import android.util.SparseArray
import app.core.coroutines.CoroutineDispatchers
import app.core.presentation.presenter.BasePresenter
import app.configuration.repository.ConfigurationRepository
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesAnalytics
import app.profile.view.PreferencesView
import app.profile.view.screen.PreferencesScreen
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository

abstract class NavigationListPresenter(protected val view: PreferencesView,
                                       private val appNavigator: AppNavigator,
                                       private val configurationRepository: ConfigurationRepository,
                                       private val settingsInteractor: SettingsInteractor,
                                       private val calnovoAnalyticsRepository: AnalyticsRepository,
                                       private val coroutineDispatchers: CoroutineDispatchers) :
    BasePresenter(),
    PreferencesAnalytics {

  /**
   * True only when Google IAP is enabled and neither Braintree nor PayPal is.
   */
  private fun isOnlyGoogleIapSupported(): Boolean =
      configurationRepository.isGoogleIapSupported()
          && !configurationRepository.isBraintreeSupported()
          && !configurationRepository.isPaypalSupported()

  /**
   * getItems is suspending, so it runs as a task, and view.setup receives the list only on
   * success.
   */
  private fun setupItems() {
    runTask(
        task = { getItems() },
        onSuccess = { view.setup(it) },
        dispatchers = coroutineDispatchers
    )
  }

  abstract suspend fun getItems(): List<PreferenceItem?>

  /**
   * A missing email is returned as an empty string rather than null.
   */
  protected suspend fun getEmail(): String = settingsInteractor.getUserInformation().email ?: ""

  /**
   * True if any of the following holds: Facebook is supported, Google IAP is the only payment
   * method, or Gigya is configured.
   */
  protected fun hasSocialAccount() = configurationRepository.isFacebookSupported()
      || isOnlyGoogleIapSupported()
      || configurationRepository.hasGigya()

  /**
   * The screen is passed to the navigator by its enum constant name, not by the enum itself.
   */
  open fun navigateToScreen(title: String, navigationListScreen: PreferencesScreen) {
    appNavigator.navigateToScreen(title, navigationListScreen.name)
  }

  override fun onRefresh() {
    setupItems()
  }

  /**
   * Tracking happens before items load, so the screen is reported even if loading fails.
   */
  override fun onViewCreated() {
    trackScreen()
    setupItems()
  }

  override fun trackClick(viewId: Int, extras: SparseArray<String>) {
    calnovoAnalyticsRepository.trackClick(viewId, extras)
  }

  open fun trackScreen() {
    // A null screenId skips screen tracking entirely, and the view still loads.
    screenId?.let { screenId ->
      calnovoAnalyticsRepository.trackScreen(screenId, R.string.an_more, null)
    }
  }

  abstract val screenId: Int?
}
