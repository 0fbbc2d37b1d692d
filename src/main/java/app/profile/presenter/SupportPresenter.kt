/*
 * Builds the support menu for a preferences view from four lazily created action items, each of
 * which turns a tap into navigation. getItems returns them in a fixed order. The external link
 * slot is null when the configuration disables it. The help and contact actions first load device
 * metadata through runTask and only then decide where to go. Screen id, view, navigator and
 * dispatchers come from NavigationListPresenter, whose helpers the items call.
 */
package app.profile.presenter

import app.configuration.repository.ConfigurationRepository
import app.core.coroutines.CoroutineDispatchers
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.ActionMenuItem
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.profile.view.screen.PreferencesScreen
import app.configuration.repository.resources.ResourcesRepository
import app.zendesk.navigator.ZendeskNavigator
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.calnovo.baseapplication.common.presentation.profile.model.mapping.DeviceMetadataMapper

class SupportPresenter(
    view: PreferencesView,
    private val configurationRepository: ConfigurationRepository,
    private val resourcesRepository: ResourcesRepository,
    private val settingsInteractor: SettingsInteractor,
    private val zendeskNav: ZendeskNavigator,
    calnovoAnalyticsRepository: AnalyticsRepository,
    private val deviceMetadataMapper: DeviceMetadataMapper,
    appNavigator: AppNavigator,
    coroutineDispatchers: CoroutineDispatchers
) : NavigationListPresenter(
    view = view,
    appNavigator = appNavigator,
    configurationRepository = configurationRepository,
    settingsInteractor = settingsInteractor,
    calnovoAnalyticsRepository = calnovoAnalyticsRepository,
    coroutineDispatchers = coroutineDispatchers
) {

    /**
     * Replaces the base class screen id with the support screen's string resource.
     */
    override val screenId  = R.string.an_screen_support

    /**
     * Lazy, so resource strings are read on first use rather than at construction. The same title
     * string is also passed as the heading of the destination screen.
     */
    private val howToNavigateItem: PreferenceItem by lazy {
        ActionMenuItem(
            title = resourcesRepository.getString(R.string.profile_support_howtonavigate),
            onClick = {
                navigateToScreen(
                        resourcesRepository.getString(R.string.profile_support_howtonavigate),
                        PreferencesScreen.HOW_TO_NAVIGATE
                )
            }
        )
    }

    /**
     * Follows the same flow as LibrarySyncPresenter.goToFaqsAndHelp. Metadata loads first, then
     * connectivity decides between the Zendesk help screen and the view's network error.
     */
    private val faqsItem: PreferenceItem by lazy {
        ActionMenuItem(
            title = resourcesRepository.getString(R.string.profile_support_faq),
            onClick = {
                runTask(
                    { settingsInteractor.getDeviceMetadata() },
                    onSuccess = {
                        if(settingsInteractor.isConnectedToInternet()) {
                            zendeskNav.navigateToHelp(
                                R.string.zendesk_label,
                                R.string.zendesk_url,
                                R.string.application_name,
                                R.string.zendesk_application_id,
                                R.string.zendesk_oauth_client_id,
                                R.array.zendesk_category_list,
                                R.bool.zendesk_show_contact_us,
                                it
                            )
                        } else {
                            view.onNetworkError()
                        }
                    },
                    dispatchers = coroutineDispatchers
                )
            }
        )
    }

    /**
     * Nullable: when the configuration flag is off this is null, and getItems still puts that null
     * into the list. The flag is read once, on first access.
     */
    private val externalLinkItem: PreferenceItem? by lazy {
        if(configurationRepository.isExternalLinkEnabled()) {
            ActionMenuItem(
                title = resourcesRepository.getString(R.string.external_url_title),
                onClick = { appNavigator.navigateToExternalUrl(R.string.external_url_title, R.string.external_url) }
            )
        } else null
    }

    /**
     * After metadata loads, picks one contact channel in priority order. It uses the Zendesk form
     * when zendesk_show_contact_us is true, otherwise a contact URL if one exists, otherwise
     * email.
     */
    private val contactUsItem: PreferenceItem by lazy {
        ActionMenuItem(
            title = resourcesRepository.getString(R.string.profile_support_contactus),
            onClick = {
                runTask(
                    { settingsInteractor.getDeviceMetadata() },
                    onSuccess = {
                        if(resourcesRepository.getBoolean(R.bool.zendesk_show_contact_us)) {
                            // Only the Zendesk branch checks connectivity; the URL and email
                            // fallbacks proceed without it.
                            if(settingsInteractor.isConnectedToInternet()) {
                                zendeskNav.navigateToContactUs(
                                    R.string.zendesk_url,
                                    R.string.application_name,
                                    R.string.zendesk_application_id,
                                    R.string.zendesk_oauth_client_id,
                                    it
                                )
                            } else {
                                view.onNetworkError()
                            }
                        } else if(settingsInteractor.hasContactUsUrl()) {
                            // Only the URL branch records a click before navigating.
                            trackClick(R.string.an_click_contact_us)
                            appNavigator.navigateToContactUsUrl(
                                R.string.contact_us_item,
                                R.string.contact_us_url,
                                deviceMetadataMapper.mapDeviceMetadataToQueryParams(it)
                            )
                        } else {
                            // Used when neither Zendesk nor a URL applies. The mapper turns the
                            // metadata into email content.
                            appNavigator.navigateToContactUsEmail(
                                R.string.contact_us_email,
                                R.string.send_email_dialog,
                                R.string.application_name,
                                R.string.unexpected_error,
                                deviceMetadataMapper.mapDeviceMetadataToEmailContent(it)

                            )
                        }
                    },
                    dispatchers = coroutineDispatchers
                )
            }
        )
    }

    /**
     * The list order is the display order. There are always four entries, and the third may be
     * null. Since the items are lazy, later calls return the same instances.
     */
    override suspend fun getItems(): List<PreferenceItem?> = listOf(
        howToNavigateItem,
        faqsItem,
        externalLinkItem,
        contactUsItem
    )
}
