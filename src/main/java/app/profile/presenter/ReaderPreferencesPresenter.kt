/*
 * Builds the reader preferences list: a section title, a thumbnail navigation toggle and a default
 * reading mode selector. Reading mode identifiers from the interactor are turned into options that
 * carry a ReadMode integer. When the user picks an option, its integer is mapped back to a
 * ReadMode and saved. Every item is built once at construction, so getItems returns the same three
 * instances each time.
 */
package app.profile.presenter

import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.core.coroutines.CoroutineDispatchers
import app.magazine.profile.interactor.PreferencesInteractor
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.ReadingModeItem
import app.profile.view.ReadingModeOption
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.profile.view.ThumbnailNavItem
import app.profile.view.TitleItem
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode

class ReaderPreferencesPresenter(
    view: PreferencesView,
    private val resourcesRepository: ResourcesRepository,
    configurationRepository: ConfigurationRepository,
    settingsInteractor: SettingsInteractor,
    calnovoAnalyticsRepository: AnalyticsRepository,
    appNavigator: AppNavigator,
    private val preferencesInteractor: PreferencesInteractor,
    coroutineDispatchers: CoroutineDispatchers
) : NavigationListPresenter(
    view,
    appNavigator,
    configurationRepository,
    settingsInteractor,
    calnovoAnalyticsRepository,
    coroutineDispatchers
) {
    override val screenId: Int = R.string.an_screen_reader_preferences

    /**
     * Although declared lazy, this is first read by the defaultReadingMode initializer below, so
     * it is evaluated during construction.
     */
    private val defaultReadingModeOptions by lazy {
        // Order of the source list is kept, and unknown identifiers are dropped. For example,
        // ["pdf", "epub", "html"] gives two options, PDF then TEXT.
        preferencesInteractor.getReadingModes().mapNotNull {
            when (it) {
                PDF -> ReadingModeOption(resourcesRepository.getString(R.string.pdf_reading_mode), ReadMode.PDF.value)
                TEXT -> ReadingModeOption(
                    resourcesRepository.getString(R.string.text_reading_mode),
                    ReadMode.TEXT.value
                )
                else -> null
            }
        }
    }

    /**
     * Any integer other than the two known values falls back to PDF, so 99 saves ReadMode.PDF.
     */
    private fun Int.mapOptionToReadMode(): ReadMode = when (this) {
        ReadMode.PDF.value -> ReadMode.PDF
        ReadMode.TEXT.value -> ReadMode.TEXT
        else -> ReadMode.PDF // default pdf mode
    }

    private val titleSection = TitleItem(resourcesRepository.getString(R.string.profile_preferences_reader))

    /**
     * The toggle's starting state is read once, here, and later changes go through the save
     * callback.
     */
    private val thumbNav: ThumbnailNavItem = ThumbnailNavItem(
        resourcesRepository.getString(R.string.profile_preferences_reader_thumbnail_title),
        resourcesRepository.getString(R.string.profile_preferences_peader_thumbnail_description),
        preferencesInteractor::saveEnableThumbnailNavigation,
        preferencesInteractor.enableThumbnailNavigation
    )

    /**
     * The selected option's integer arrives as it and passes through mapOptionToReadMode before it
     * is saved. The last argument is the mode that is current when the presenter is created.
     */
    private val defaultReadingMode = ReadingModeItem(
        resourcesRepository.getString(R.string.profile_preferences_reader_reading_mode_title),
        resourcesRepository.getString(R.string.profile_preferences_reader_reading_mode_description),
        { preferencesInteractor.saveDefaultReadingMode(it.mapOptionToReadMode()) },
        null,
        defaultReadingModeOptions,
        preferencesInteractor.getDefaultReadingMode()
    )

    /**
     * None of the three items can be null, so all three are always listed.
     */
    override suspend fun getItems(): List<PreferenceItem> = listOfNotNull(titleSection, thumbNav, defaultReadingMode)

    /**
     * These raw identifiers are compared against the entries from getReadingModes.
     */
    companion object {
        private const val TEXT = "html"
        private const val PDF = "pdf"
    }
}
