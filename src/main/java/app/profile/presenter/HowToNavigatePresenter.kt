/*
 * Lists the reader's navigation tips as display-only menu entries. getItems asks
 * ReaderCustomizationInteractor for the available options. Each option is mapped to an entry with
 * a title, a description and an icon taken from resources. Entries keep the order and count the
 * interactor returns, and they are built anew on every getItems call. No click handler is passed
 * to any of them, and the screen id is left null.
 */
package app.profile.presenter

import app.core.coroutines.CoroutineDispatchers
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.ActionMenuItem
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.profile.view.ProfileIcon
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.calnovo.sdk.domain.interactor.ReaderCustomizationInteractor
import com.calnovo.sdk.domain.interactor.ReaderCustomizationInteractor.HowToNavigateOption

class HowToNavigatePresenter(
    view: PreferencesView,
    private val resourcesRepository: ResourcesRepository,
    configurationRepository: ConfigurationRepository,
    settingsInteractor: SettingsInteractor,
    calnovoAnalyticsRepository: AnalyticsRepository,
    appNavigator: AppNavigator,
    private val readerCustomizationInteractor: ReaderCustomizationInteractor,
    coroutineDispatchers: CoroutineDispatchers
) : NavigationListPresenter(
    view, appNavigator, configurationRepository, settingsInteractor, calnovoAnalyticsRepository, coroutineDispatchers
) {

    /**
     * Null, unlike the account and download screens, which pass a string resource id here.
     */
    override val screenId: Int? = null

    /**
     * The when has no else branch, so it must cover every HowToNavigateOption. Adding an option
     * stops this from compiling until a branch with its strings and icon is added here.
     */
    private fun getHowToNavigateItem(howToNavigateOption: HowToNavigateOption): PreferenceItem {
        return when (howToNavigateOption) {
            // Arguments are positional: the title, then the description, then the icon. Every
            // branch below follows that same order.
            HowToNavigateOption.TAP_ON -> ActionMenuItem(
                resourcesRepository.getString(R.string.tap_on_title),
                resourcesRepository.getString(R.string.tap_on_description),
                ProfileIcon.Resource(R.drawable.ic_how_to_nav_tap_on_screen)
            )
            // The description resource here is swipe_desc, not the _description suffix the other
            // branches use.
            HowToNavigateOption.SWIPE -> ActionMenuItem(
                resourcesRepository.getString(R.string.swipe_title),
                resourcesRepository.getString(R.string.swipe_desc),
                ProfileIcon.Resource(R.drawable.ic_how_to_nav_swipe_right_to_left)
            )
            HowToNavigateOption.PDF_MODE -> ActionMenuItem(
                resourcesRepository.getString(R.string.pdf_mode_title),
                resourcesRepository.getString(R.string.pdf_mode_description),
                ProfileIcon.Resource(R.drawable.ic_how_to_nav_pdf_mode)
            )
            HowToNavigateOption.TEXT_MODE -> ActionMenuItem(
                resourcesRepository.getString(R.string.text_mode_title),
                resourcesRepository.getString(R.string.text_mode_description),
                ProfileIcon.Resource(R.drawable.ic_how_to_nav_text_mode)
            )
            HowToNavigateOption.TEXT_TOOLS -> ActionMenuItem(
                resourcesRepository.getString(R.string.text_tools_title),
                resourcesRepository.getString(R.string.text_tools_description),
                ProfileIcon.Resource(R.drawable.ic_how_to_nav_text_tools)
            )
            HowToNavigateOption.BOOKMARK -> ActionMenuItem(
                resourcesRepository.getString(R.string.bookmark_title),
                resourcesRepository.getString(R.string.bookmark_description),
                ProfileIcon.Resource(R.drawable.ic_how_to_nav_bookmarks)
            )
            // The CONTENT_OVERVIEW option is labelled with the pages_overview strings, but uses
            // the content-overview icon.
            HowToNavigateOption.CONTENT_OVERVIEW -> ActionMenuItem(
                resourcesRepository.getString(R.string.pages_overview_title),
                resourcesRepository.getString(R.string.pages_overview_description),
                ProfileIcon.Resource(R.drawable.ic_how_to_nav_content_overview)
            )
        }
    }

    /**
     * A one-to-one map. If the interactor returns [SWIPE, BOOKMARK], the result is two entries
     * with swipe first. An empty list gives an empty screen, and a repeated option gives a
     * repeated entry.
     */
    private fun getHowToNavigateOptions(): List<PreferenceItem> =
        readerCustomizationInteractor.getHowToNavigateOptions().map { getHowToNavigateItem(it) }

    /**
     * Nothing here filters or reorders. What is shown depends entirely on the interactor's list.
     */
    override suspend fun getItems(): List<PreferenceItem> = getHowToNavigateOptions()
}
