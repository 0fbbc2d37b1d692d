/*
 * Checks which rows the settings presenters build from configuration and what their clicks do. A
 * fake PreferencesView records the last items passed to setup and counts network errors. config
 * wraps the real configuration and overrides the custom URLs, the privacy switches and the
 * external-link switch. titles runs a presenter's onViewCreated with Unconfined dispatchers, so
 * the rows are set before it reads them. click finds a row by title and runs its handler.
 */
package app.profile.presenter

import android.app.Activity
import android.content.ContextWrapper
import android.content.res.Resources
import app.configuration.repository.ConfigurationRepository
import app.core.coroutines.CoroutineDispatchers
import app.magazine.profile.interactor.AuthenticationTrackingInteractor
import app.magazine.profile.interactor.PreferencesInteractor
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigatorImpl
import app.profile.view.ActionMenuItem
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.zendesk.navigator.ZendeskNavigator
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.profile.model.mapping.DeviceMetadataMapper
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsRulesTest {
    private val app = RuntimeEnvironment.getApplication() as CalnovoApplication
    private val c = app.applicationComponent
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val nav = AppNavigatorImpl(activity)
    private val now = CoroutineDispatchers(Dispatchers.Unconfined, Dispatchers.Unconfined, Dispatchers.Unconfined)
    private val settings = SettingsInteractor(app, c.userManagerRepository())
    /**
     * Null entries are slots that stay in the list but are hidden; titles reports them as null.
     */
    private var items: List<PreferenceItem?> = emptyList()
    private var networkErrors = 0
    private val view = object : PreferencesView {
        override fun setup(items: List<PreferenceItem?>) { this@SettingsRulesTest.items = items }
        override fun getSourceScreen() = "settings"
        override fun onNetworkError() { networkErrors++ }
        override fun showLoading() {}; override fun hideLoading() {}; override fun onUnexpectedError() {}; override fun stopLibrarySync() {}
    }

    /**
     * An empty custom URL leaves its row out, and one privacySetting value drives both the CCPA
     * switch and the do-not-sell switch.
     */
    private fun config(customTerms: String = "", customPrivacy: String = "", privacySetting: String = "", externalLink: Boolean = true) =
        object : ConfigurationRepository by c.configurationRepository() {
            override fun getCustomTermsOfServiceUrl() = customTerms
            override fun getCustomPrivacyPolicyUrl() = customPrivacy
            override fun getCcpaSetting() = privacySetting
            override fun getDoNotSellMyDataSetting() = privacySetting
            override fun isExternalLinkEnabled() = externalLink
        }

    private fun titles(p: NavigationListPresenter) = p.onViewCreated().let { items.map { it?.title } }

    /**
     * Throws if no row has that title; the cast and the !! also require an ActionMenuItem that has
     * a handler.
     */
    private fun click(title: String) = (items.first { it?.title == title } as ActionMenuItem).onClick!!()

    private fun about(conf: ConfigurationRepository) = AboutPresenter(view, conf, c.resourcesRepository(), c.analyticsRepository(),
        settings, AuthenticationTrackingInteractor(c.analyticsRepository()), nav, now)

    @Test
    fun aboutLegalRowsFollowCustomUrlsAndPrivacySettings() {
        // A custom terms URL alone gives a terms row but no privacy row; the final row with an
        // empty title appears in every variant.
        assertEquals(listOf("Terms of service", "Third-party libraries", ""), titles(about(config(customTerms = "https://t"))))
        // A non-empty privacy setting adds both privacy rows after the libraries row.
        assertEquals(listOf("Privacy policy", "Third-party libraries", "California privacy rights", "Do not sell my data", ""),
            titles(about(config(customPrivacy = "https://p", privacySetting = "on"))))
        click("Do not sell my data")
        // The do-not-sell row opens the do_not_sell_data_url string resource.
        assertEquals(app.getString(R.string.do_not_sell_data_url), shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun supportKeepsTheHiddenExternalLinkSlotAndFaqNeedsAConnection() {
        val support = SupportPresenter(view, config(externalLink = false), c.resourcesRepository(), settings,
            ZendeskNavigator(activity), c.analyticsRepository(), DeviceMetadataMapper(), nav, now)
        // With external links off, the slot stays in the list as null rather than being removed.
        assertEquals(listOf("How to navigate", "FAQ and help", null, "Contact us"), titles(support))
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // With no active network, the FAQ click reports one network error to the view and starts
        // nothing.
        click("FAQ and help")
        assertEquals(1, networkErrors)
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun preferencesMenuHidesNotificationsWithoutAnOfferedEmail() {
        // This context's resources answer false to every getBoolean, which turns off all boolean
        // resource flags the preferences interactor reads.
        val noFlags = object : ContextWrapper(app) {
            @Suppress("DEPRECATION")
            override fun getResources() = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
                override fun getBoolean(id: Int) = false
            }
        }
        val menu = PreferencesMenuPresenter(view, config(), c.resourcesRepository(), settings,
            PreferencesInteractor(noFlags, c.userManagerRepository()), c.analyticsRepository(), nav, now)
        // With those flags off, the notifications row is absent and only these three rows remain.
        assertEquals(listOf("Library and storage", "Download options", "Reader"), titles(menu))
    }
}
