/*
 * Builds the library-preferences list shown by the base presenter: a title, a sync-library entry,
 * an optional auto-download toggle and an auto-delete menu. The items are created once, when the
 * presenter is constructed, and their callbacks write the user's changes straight to the
 * preferences interactor. The base class calls getItems on view creation and on refresh and hands
 * the result to the view, so every refresh reuses these same item instances.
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
import app.profile.view.ReadingModeItem
import app.profile.view.SyncLibraryItem
import app.profile.view.ThumbnailNavItem
import app.profile.view.TitleItem
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.calnovo.sdk.presentation.reader.view.custom.AutoDeleteMode

class LibraryPreferencesPresenter(
  view: PreferencesView,
  private val resourcesRepository: ResourcesRepository,
  private val interactor: PreferencesInteractor,
  private val configurationRepository: ConfigurationRepository,
  settingsInteractor: SettingsInteractor,
  calnovoAnalyticsRepository: AnalyticsRepository,
  appNavigator: AppNavigator,
  coroutineDispatchers: CoroutineDispatchers
) : NavigationListPresenter(view, appNavigator, configurationRepository, settingsInteractor,
    calnovoAnalyticsRepository, coroutineDispatchers) {

  /**
   * Read by the base class's trackScreen to report this screen to analytics.
   */
  override val screenId: Int? = R.string.an_screen_library_preferences

  private val titleSection = TitleItem(resourcesRepository.getString(
      R.string.profile_preferences_library))

  /**
   * Tapping the entry checks login state each time it is clicked, not at construction.
   */
  private val syncLibrary = SyncLibraryItem(
      resourcesRepository.getString(R.string.profile_preferences_library_sync_title),
      resourcesRepository.getString(R.string.profile_preferences_library_sync_description),
      onClickListener = {
        if (interactor.isUserLogged()) {
          appNavigator.navigateToSyncLibrary()
        }
        else {
          // Users who are not logged in are sent to sign-in for a result, using the title and
          // source-screen strings from the helpers below and the request code 1008.
          appNavigator.navigateToSignInForResult(getSignInTitle(), getSourceScreen(),
              1008)
        }
      }
  )
  /**
   * isOn is read from the interactor only here, so the initial switch state reflects the stored
   * value at construction time, while later toggles are saved through action.
   */
  private val autoDownloadIssues = ThumbnailNavItem(
      resourcesRepository.getString(R.string.profile_preferences_library_autodownload_title),
      resourcesRepository.getString(R.string.profile_preferences_library_autodownload_description),
      action = { isChecked -> interactor.saveAutomaticallyDownloadIssues(isChecked) },
      isOn = interactor.getAutomaticallyDownloadIssues()
  )

  /**
   * The menu callback and loadAutoDeleteModesPreferences are inverse mappings between menu ids and
   * AutoDeleteMode. For example, picking delete_download_week saves WEEK, and the next presenter
   * reads WEEK back as the checked id delete_download_week. Any unrecognised id is saved as NEVER.
   */
  private val deleteDownloadsAuto = ReadingModeItem(
      resourcesRepository.getString(
          R.string.profile_preferences_library_delete_downloads_title),
      resourcesRepository.getString(
          R.string.profile_preferences_library_delete_downloads_description),
      onMenuChangeListener = { itemId ->
        val autoDeleteMode = when (itemId) {
          R.id.delete_download_never -> AutoDeleteMode.NEVER
          R.id.delete_download_week -> AutoDeleteMode.WEEK
          R.id.delete_download_month -> AutoDeleteMode.MONTH
          else -> AutoDeleteMode.NEVER
        }
        interactor.saveAutoDeleteMode(autoDeleteMode)
      },
      menuId = R.menu.menu_delete_downloads,
      currentResId = loadAutoDeleteModesPreferences()
  )

  private fun getSignInTitle(): String {
    return resourcesRepository.getString(R.string.start_reading)
  }

  private fun getSourceScreen(): String {
    return resourcesRepository.getString(com.calnovo.sdk.R.string.zsdk_an_value_sourcescreen_settings)
  }

  /**
   * Mode values with no matching branch fall back to the "never" menu entry, the same default that
   * the save path uses.
   */
  private fun loadAutoDeleteModesPreferences(): Int {
    return when (interactor.getAutoDeleteMode()) {
      AutoDeleteMode.NEVER -> R.id.delete_download_never
      AutoDeleteMode.WEEK -> R.id.delete_download_week
      AutoDeleteMode.MONTH -> R.id.delete_download_month
      else -> R.id.delete_download_never
    }
  }

  /**
   * listOfNotNull drops the auto-download toggle when configuration does not support it, so the
   * list has three or four items in fixed order. The result type narrows the base class's nullable
   * element type.
   */
  override suspend fun getItems(): List<PreferenceItem> = listOfNotNull(
        titleSection,
        syncLibrary,
        if (configurationRepository.isAutoDownloadSupported()) autoDownloadIssues else null,
        deleteDownloadsAuto
      )

}
