/*
 * Builds the profile menu shown by a PreferencesView and handles taps on its entries. getItems
 * chooses which entries appear from the login state, the payment-provider flags and the feature
 * flags, and returns them in a fixed order with null in place of any hidden entry. Entries that
 * never change are built lazily once and then reused. The account and store entries are rebuilt on
 * every call, because their titles come from the current user and the current newsstand. Most
 * click handlers first record an analytics click through trackClick and then navigate.
 */
package app.profile.presenter

import android.util.SparseArray
import app.core.coroutines.CoroutineDispatchers
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.domain.repository.user.UserManagerRepository
import app.magazine.data.region.RegionsRepository
import app.magazine.profile.interactor.NewsstandsInteractor
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.ActionMenuItem
import app.profile.view.PreferenceItem
import app.profile.view.PreferencesView
import app.profile.view.ProfileContract
import app.profile.view.ProfileIcon
import app.profile.view.screen.PreferencesScreen
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository

class ProfilePresenter(
    view: PreferencesView,
    private val resourcesRepository: ResourcesRepository,
    private val userRepository: UserManagerRepository,
    private val newsstandsInteractor: NewsstandsInteractor,
    private val configurationRepository: ConfigurationRepository,
    settingsInteractor: SettingsInteractor,
    private val calnovoAnalyticsRepository: AnalyticsRepository,
    private val appNavigator: AppNavigator,
    private val regionsRepository: RegionsRepository,
    coroutineDispatchers: CoroutineDispatchers
) : NavigationListPresenter(
    view, appNavigator, configurationRepository,
    settingsInteractor, calnovoAnalyticsRepository, coroutineDispatchers
), ProfileContract {

    override val screenId: Int? = null

    /**
     * Built on first access and then cached, so its title string is resolved only once for the
     * life of this presenter.
     */
    private val aboutItem: PreferenceItem by lazy {
        ActionMenuItem(
            resourcesRepository.getString(R.string.profile_about),
            icon = ProfileIcon.Resource(R.drawable.ic_info)
        ) {
            trackClick(R.string.an_click_about)
            navigateToScreen(
                resourcesRepository.getString(R.string.profile_about),
                PreferencesScreen.ABOUT
            )
        }
    }

    private val favoritesItem: PreferenceItem by lazy {
        ActionMenuItem(
            title = resourcesRepository.getString(R.string.profile_favorites),
            icon = ProfileIcon.Resource(R.drawable.ic_favorite)
        ) {
            // The analytics payload is keyed by a string resource id, and its value is the source
            // screen the view reports when the item is tapped.
            val dataMap = SparseArray<String>().apply {
                put(R.string.an_storefront, view.getSourceScreen())
            }

            trackClick(R.string.an_click_favorites_list, dataMap)

            // The user id is read when the item is tapped. getItems only offers this item to
            // logged-in users with favorites enabled.
            appNavigator.navigateToFollowedList(
                "followed_publications",
                resourcesRepository.getString(R.string.profile_favorites),
                "issue",
                0,
                userRepository.getUserId(),
                true
            )
        }
    }

    private val paymentProfileItem: PreferenceItem by lazy {
        ActionMenuItem(
            resourcesRepository.getString(R.string.profile_paymentinformation),
            icon = ProfileIcon.Resource(R.drawable.ic_subscriptions)
        ) {
            appNavigator.navigateToPaymentSummary(
                sourceScreen = resourcesRepository.getString(R.string.an_value_payment_info_source_screen_settings)
            )
        }
    }

    private val restorePurchasesItem: PreferenceItem by lazy {
        ActionMenuItem(
            resourcesRepository.getString(R.string.profile_restore_purchases),
            icon = ProfileIcon.Resource(R.drawable.ic_restore_purchases)
        ) {
            trackClick(R.string.an_click_restore_purchases)
            // The login state is checked when the item is tapped, not when the list was built. If
            // the user is logged out, sign-in opens instead.
            if (userRepository.isUserLogged()) {
                appNavigator.navigateToRestorePurchases()
            } else {
                appNavigator.navigateToSignInForResult(
                    resourcesRepository.getString(R.string.start_reading),
                    resourcesRepository.getString(R.string.an_value_payment_info_source_screen_settings)
                )
            }
        }
    }

    private val signInItem: PreferenceItem by lazy {
        ActionMenuItem(
            resourcesRepository.getString(R.string.profile_signin),
            icon = ProfileIcon.Resource(R.drawable.ic_account)
        ) {
            appNavigator.navigateToSignInForResult(
                resourcesRepository.getString(R.string.start_reading),
                resourcesRepository.getString(R.string.an_value_payment_info_source_screen_settings)
            )
        }
    }

    private val supportItem: PreferenceItem by lazy {
        ActionMenuItem(resourcesRepository.getString(R.string.profile_support),
            icon = ProfileIcon.Resource(R.drawable.ic_help)
        ) {
            trackClick(R.string.an_click_support)
            navigateToScreen(
                resourcesRepository.getString(R.string.profile_support),
                PreferencesScreen.SUPPORT
            )
        }
    }

    override suspend fun getItems(): List<PreferenceItem?> {
        // Example: a logged-out user with only Google IAP enabled gets signIn, restorePurchases,
        // null, support, about, then the store item or null.
        val isUserLogged = userRepository.isUserLogged()
        val profileSection = if (!isUserLogged) signInItem else userProfileItem()
        val paymentSection = when {
            // The when branches run in order. A logged-in user without Google-only IAP gets
            // payment info. Anyone with Google-only IAP gets restore purchases. All other cases
            // get null.
            isUserLogged && !isOnlyGoogleIapSupported() -> paymentProfileItem
            isOnlyGoogleIapSupported() -> restorePurchasesItem
            else -> null
        }

        val favoritesSection =
            if (isUserLogged && configurationRepository.isFavoritesEnabled()) favoritesItem else null

        // The order of this list sets the order of the menu. Null entries stay in the list, which
        // is why the return type allows nulls.
        return listOf(
            profileSection,
            paymentSection,
            favoritesSection,
            supportItem,
            aboutItem,
            getStoreItem()
        )
    }

    /**
     * Opens the preferences sub-screen. It is not one of the listed items; it is reached through
     * the contract method.
     */
    override fun onPreferencesClicked() {
        trackClick(R.string.an_click_preferences)
        navigateToScreen(
            resourcesRepository.getString(R.string.profile_preferences),
            PreferencesScreen.PREFERENCES
        )
    }

    /**
     * Uses the generic account label when the user has a social account, and the user's email
     * otherwise.
     */
    private suspend fun getUserProfileItemTitle() =
        if (hasSocialAccount()) resourcesRepository.getString(R.string.profile_account) else getEmail()

    /**
     * Not lazy, so each call to getItems gets a fresh item whose title matches the account that is
     * current at that time.
     */
    private suspend fun userProfileItem(): PreferenceItem {
        return ActionMenuItem(
            title = getUserProfileItemTitle(),
            icon = ProfileIcon.Resource(R.drawable.ic_account)
        ) {
            trackClick(R.string.an_click_user_profile)
            navigateToScreen(
                resourcesRepository.getString(R.string.profile_account),
                PreferencesScreen.ACCOUNT
            )
        }
    }

    fun trackProfileScreenEvent() {
        calnovoAnalyticsRepository.trackScreen(
            R.string.an_screen_profile,
            R.string.an_more
        )
    }

    /**
     * Asks for the current newsstand on its own. getNewsstandIcon asks for it again, so one store
     * item makes two lookups.
     */
    private suspend fun getNewsstandName() = newsstandsInteractor.getCurrentNewsstand().name

    private suspend fun getNewsstandIcon(): ProfileIcon {
        val (country, language) =
            getCountryAndLanguageCodeFromLocale(newsstandsInteractor.getCurrentNewsstand().localeCode)
        return ProfileIcon.Flag(
            regionsRepository.getCountryIcon(
                countryAbbreviation = country,
                languageAbbreviation = language
            )
        )
    }

    // Splits a locale identifier of the form language_country into (country, language)
    private fun getCountryAndLanguageCodeFromLocale(identifier: String): Pair<String, String> {
        // A value without an underscore gives empty country and language codes, and those are
        // passed on to getCountryIcon unchanged.
        if (!identifier.contains("_")) {
            return Pair("", "")
        }

        val localeSplit = identifier.split("_")
        // Example: "en_US" becomes ("US", "en"). With more parts, "zh_Hant_TW" becomes ("Hant",
        // "zh") and the rest is ignored.
        return Pair(localeSplit[1], localeSplit[0])
    }

    private suspend fun getStoreItem(): PreferenceItem? {
        // The store entry exists only when the international store is enabled in configuration.
        // Otherwise its slot is null.
        if (!configurationRepository.isInternationalStoreEnabled()) {
            return null
        }

        // The title is a fixed string, the subtitle is the newsstand name and the icon is the
        // country flag. Both of the last two are fetched while the item is built.
        return ActionMenuItem(
            resourcesRepository.getString(R.string.profile_store),
            getNewsstandName(),
            getNewsstandIcon()
        ) {
            trackClick(R.string.an_click_international_stores)
            appNavigator.navigateToInternationalStore()
        }
    }

    /**
     * True only when Google IAP is supported and both Braintree and PayPal are not.
     */
    private fun isOnlyGoogleIapSupported() =
        with(configurationRepository) {
            isGoogleIapSupported() && !isBraintreeSupported() && !isPaypalSupported()
        }
}
