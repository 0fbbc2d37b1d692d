/*
 * Builds the rows of an about screen: legal documents, third-party libraries, optional privacy
 * opt-out entries and a version row. Each ActionMenuItem is created once, when the presenter is
 * constructed, so its title is read at that point. Its onClick first records an analytics event
 * and then asks the navigator to open the destination. getItems, overridden from
 * NavigationListPresenter, uses configuration values to choose which of these prebuilt items
 * appear and in what order. The version row also keeps a click counter that toggles test mode
 * through SettingsInteractor.
 */
package app.profile.presenter

import android.util.SparseArray
import app.configuration.repository.ConfigurationRepository
import app.core.coroutines.CoroutineDispatchers
import app.magazine.profile.interactor.AuthenticationTrackingInteractor
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.ActionMenuItem
import app.profile.view.AppVersionItem
import app.profile.view.AppVersionView
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.configuration.repository.resources.ResourcesRepository
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository

class AboutPresenter(
    view: PreferencesView,
    private val configurationRepository: ConfigurationRepository,
    private val resourcesRepository: ResourcesRepository,
    private val calnovoAnalyticsRepository: AnalyticsRepository,
    private val settingsInteractor: SettingsInteractor,
    private val authenticationTrackingInteractor: AuthenticationTrackingInteractor,
    private val appNavigator: AppNavigator,
    
    private val coroutineDispatchers: CoroutineDispatchers,
) : NavigationListPresenter(view, appNavigator, configurationRepository, settingsInteractor, calnovoAnalyticsRepository, coroutineDispatchers) {
    override val screenId = R.string.an_screen_about
    /**
     * Both legal-document clicks pass the same settings source-screen value to their tracking
     * helpers before they navigate.
     */
    private val termsAndConditions = ActionMenuItem(
        title = resourcesRepository.getString(R.string.profile_about_terms_of_service),
        onClick = {
            trackOpenTermsOfServiceEvent(resourcesRepository.getString(R.string.an_value_payment_info_source_screen_settings))
            appNavigator.navigateToTermsOfService(R.string.profile_about_terms_of_service, configurationRepository.getTermsOfServiceUrl())
        }
    )

    private val privacyPolicy = ActionMenuItem(
        title = resourcesRepository.getString(R.string.profile_about_privacy_policy),
        onClick = {
            trackOpenPrivacyPolicyEvent(resourcesRepository.getString(R.string.an_value_payment_info_source_screen_settings))
            appNavigator.navigateToPrivacyPolicy(
                R.string.profile_about_privacy_policy,
                configurationRepository.getPrivacyPolicyUrl()
            )
        }
    )
    private val thirdParty = ActionMenuItem(
        title = resourcesRepository.getString(R.string.profile_about_third_party_libraries),
        onClick = {
            trackOpenThirdPartiesLibrariesEvent()
            appNavigator.navigateToThirdPartyLibraries()
        }
    )

    /**
     * The title comes from configuration, but the navigation call uses fixed string resources for
     * both its title and its URL.
     */
    private val ccpa = ActionMenuItem(
        title = configurationRepository.getCcpaTitle(),
        onClick = {
            calnovoAnalyticsRepository.trackClick(R.string.an_click_ccpa)
            appNavigator.navigateToCCPA(
                R.string.ccpa_title,
                R.string.ccpa_url
            )
        }
    )

    private val doNotSellMyData = ActionMenuItem(
        title = configurationRepository.getDoNotSellMyDataTitle(),
        onClick = {
            calnovoAnalyticsRepository.trackClick(R.string.an_click_do_not_sell_data)
            appNavigator.navigateToDoNotSellMyData(
                R.string.do_not_sell_data_title,
                R.string.do_not_sell_data_url
            )
        }
    )

    /**
     * Counts version-row clicks since the last toggle. It lives as long as the presenter, and
     * getItems never resets it, even when it rebuilds the list.
     */
    private var clicksOnVersion = 0
    private val appVersion = AppVersionItem(
        version = (view as? AppVersionView)?.version ?: "",
        poweredBy = "${resourcesRepository.getString(R.string.powered_by_calnovo_pro)} v1.44.2",
        onVersionClick = {
            if (clicksOnVersion == 10) {
                // Flips the current test-mode state, and only a view that implements
                // AppVersionView is told the result.
                if (!settingsInteractor.isTestModeEnabled()) {
                settingsInteractor.enableTestMode()
                (view as? AppVersionView)?.showTestModeEnabled()
                } else {
                    settingsInteractor.disableTestMode()
                    (view as? AppVersionView)?.showTestModeDisabled()
                }
                clicksOnVersion = 0
            } else {
                clicksOnVersion++
            }
        }
    )

    /**
     * These checks treat any non-empty configuration string as enabled; the content of the string
     * is not used here.
     */
    private fun hasCCPA(): Boolean = configurationRepository.getCcpaSetting().isNotEmpty()

    private fun hasDoNotSellMyData(): Boolean = configurationRepository.getDoNotSellMyDataSetting().isNotEmpty()

    private fun hasCustomTermsOfServiceUrl(): Boolean = configurationRepository.getCustomTermsOfServiceUrl().isNotEmpty()

    private fun hasCustomPrivacyPolicyUrl(): Boolean = configurationRepository.getCustomPrivacyPolicyUrl().isNotEmpty()

    override suspend fun getItems(): List<PreferenceItem> = ArrayList<PreferenceItem>().apply {
        // If at least one custom legal URL is configured, only the documents that have a custom
        // URL are shown. With neither configured, both are shown. For example, a custom privacy
        // URL alone gives privacy policy, third-party, any optional entries, then version.
        if (hasCustomTermsOfServiceUrl() || hasCustomPrivacyPolicyUrl()) {
            if (hasCustomTermsOfServiceUrl()) {
                add(termsAndConditions)
            }
            if (hasCustomPrivacyPolicyUrl()) {
                add(privacyPolicy)
            }
        } else {
            add(termsAndConditions)
            add(privacyPolicy)
        }
        // The third-party row and the version row are always added, and the version row always
        // comes last.
        add(thirdParty)
        if (hasCCPA()) add(ccpa)
        if (hasDoNotSellMyData()) add(doNotSellMyData)
        add(appVersion)
    }

    /**
     * Terms clicks go through the authentication tracking interactor, while the other rows report
     * straight to the analytics repository. The source screen is attached as an extra keyed by a
     * string resource id.
     */
    private fun trackOpenTermsOfServiceEvent(sourceScreen: String) {
        val extras = SparseArray<String>().apply {
            put(R.string.an_param_source_screen, sourceScreen)
        }
        authenticationTrackingInteractor.trackClickOnConditionsLink(
            R.string.an_click_terms_and_conditions,
            extras
        )
    }

    private fun trackOpenPrivacyPolicyEvent(sourceScreen: String) {
        val extras = SparseArray<String>().apply {
            put(R.string.an_param_source_screen, sourceScreen)
        }
        calnovoAnalyticsRepository.trackClick(R.string.an_click_privacy_policy, extras)
    }

    private fun trackOpenThirdPartiesLibrariesEvent() =
        calnovoAnalyticsRepository.trackClick(R.string.an_click_third_parties_licenses)
}
