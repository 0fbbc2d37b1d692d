/*
 * Exposes the app's feature flags and link settings behind an interface.
 * ConfigurationRepositoryImpl answers each one from res/values through Resources on every call,
 * with no caching, so the values follow whichever resources are in effect. The two URL getters
 * combine a custom resource with a default one, and callers that depend only on the interface can
 * be given another implementation.
 */
package app.configuration.repository

import android.content.res.Resources
import com.audiencemedia.app489.R

interface ConfigurationRepository {
    fun isGoogleIapSupported(): Boolean
    fun isBraintreeSupported(): Boolean
    fun isPaypalSupported(): Boolean
    fun isFacebookSupported(): Boolean
    fun hasGigya(): Boolean
    fun isFavoritesEnabled(): Boolean
    fun isInternationalStoreEnabled(): Boolean
    fun isExternalLinkEnabled(): Boolean
    fun isAutoDownloadSupported(): Boolean
    fun hasBranchIo(): Boolean
    fun handlesGooglePurchase(): Boolean
    fun isNewsstandDisabled(): Boolean
    fun getTermsOfServiceUrl(): String
    fun getPrivacyPolicyUrl(): String
    fun getCustomTermsOfServiceUrl(): String
    fun getCustomPrivacyPolicyUrl(): String
    fun getCcpaTitle(): String
    fun getCcpaSetting(): String
    fun getDoNotSellMyDataTitle(): String
    fun getDoNotSellMyDataSetting(): String
    /**
     * The configured reader-tracking entries, in resource order.
     */
    fun getReaderTracking(): List<String>
}

/**
 * The app's settings, read from res/values.
 */
class ConfigurationRepositoryImpl(private val resources: Resources) : ConfigurationRepository {
    override fun isGoogleIapSupported() = resources.getBoolean(R.bool.is_google_iap_supported)
    override fun isBraintreeSupported() = resources.getBoolean(R.bool.is_braintree_supported)
    override fun isPaypalSupported() = resources.getBoolean(R.bool.is_paypal_supported)
    override fun isFacebookSupported() = resources.getBoolean(R.bool.is_facebook_supported)
    override fun hasGigya() = resources.getBoolean(R.bool.has_gigya)
    override fun isFavoritesEnabled() = resources.getBoolean(R.bool.is_favorites_enabled)
    override fun isInternationalStoreEnabled() = resources.getBoolean(R.bool.is_international_store_enabled)
    override fun isExternalLinkEnabled() = resources.getBoolean(R.bool.is_external_link_enabled)
    override fun isAutoDownloadSupported() = resources.getBoolean(R.bool.is_auto_download_supported)
    override fun hasBranchIo() = resources.getBoolean(R.bool.has_branch_io)
    override fun handlesGooglePurchase() = resources.getBoolean(R.bool.handles_google_purchase)
    override fun isNewsstandDisabled() = resources.getBoolean(R.bool.is_newsstand_disabled)
    /**
     * The custom URL wins when set, and only an empty custom value falls back: custom "" gives
     * terms_of_service_url, while custom "x" gives "x".
     */
    override fun getTermsOfServiceUrl() =
        getCustomTermsOfServiceUrl().ifEmpty { resources.getString(R.string.terms_of_service_url) }
    /**
     * The same precedence as the terms URL, applied to the custom and default privacy-policy
     * strings.
     */
    override fun getPrivacyPolicyUrl() =
        getCustomPrivacyPolicyUrl().ifEmpty { resources.getString(R.string.privacy_policy_url) }
    /**
     * Read raw and empty when not set, which is what the two getters above test for.
     */
    override fun getCustomTermsOfServiceUrl(): String = resources.getString(R.string.custom_terms_of_service_url)
    override fun getCustomPrivacyPolicyUrl(): String = resources.getString(R.string.custom_privacy_policy_url)
    override fun getCcpaTitle(): String = resources.getString(R.string.ccpa_title)
    override fun getCcpaSetting(): String = resources.getString(R.string.ccpa_setting)
    override fun getDoNotSellMyDataTitle(): String = resources.getString(R.string.do_not_sell_data_title)
    override fun getDoNotSellMyDataSetting(): String = resources.getString(R.string.do_not_sell_data_setting)
    /**
     * Copies the string array into a list; an empty array gives an empty list.
     */
    override fun getReaderTracking() = resources.getStringArray(R.array.reader_tracking).toList()
}
