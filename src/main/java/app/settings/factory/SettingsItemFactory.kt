/*
 * Turns an integer settings type into a SettingsItem that holds a localized title, an icon
 * drawable id and the type itself. Callers pass one of the companion constants. Each branch reads
 * its title from Resources and pairs it with an icon, using 0 for items shown without one. Any
 * other value yields a placeholder item with type 99, so an unknown input does not throw here.
 */
package app.settings.factory

import android.content.res.Resources
import app.settings.model.SettingsItem
import com.audiencemedia.app489.R

class SettingsItemFactory(val res: Resources) {
    fun getSettingsItem(type: Int): SettingsItem =
        when (type) {
            // Both header types get 0 as their icon, which sets them apart from the clickable rows
            // that carry a drawable.
            SectionHeader -> res.getString(R.string.settings_title).run { SettingsItem(this, 0, type) }
            SupportHeader -> res.getString(R.string.support_title).run { SettingsItem(this, 0, type) }
            FaqHelp -> res.getString(R.string.faq_s_help_item).run { SettingsItem(this, R.drawable.help, type) }
            HowToNavigate -> res.getString(R.string.how_to_navigate_item).run { SettingsItem(this, R.drawable.navigate, type) }
            LegalInformation -> res.getString(R.string.legal_information_item).run { SettingsItem(this, R.drawable.info, type) }
            Preferences -> res.getString(R.string.preferences_item).run { SettingsItem(this, R.drawable.ic_settings_preferences, type) }
            PaymentInfo -> res.getString(R.string.payment_information_item).run { SettingsItem(this, R.drawable.ic_payment_black_24_px, type) }
            InternationalStores -> res.getString(R.string.international_stores_item).run { SettingsItem(this, R.drawable.ic_store_black_24_px, type) }
            // The build-version row adds a fixed version suffix to the resource text and has no
            // icon.
            BuildVersion -> res.getString(R.string.powered_by_calnovo_pro).run { SettingsItem(this + " v1.44.2", 0, type) }
            SignInSocial -> res.getString(R.string.authentication_sign_in_tab).run { SettingsItem(this, R.drawable.ic_account_circle_black_24_px, type)
            }
            SignOutSocial -> res.getString(R.string.profile_account_signout).run { SettingsItem(this, R.drawable.ic_account_circle_black_24_px, type) }
            ContactUsItem -> res.getString(R.string.contact_us_item).run { SettingsItem(this, R.drawable.ic_settings_contact_us, type) }
            RestorePurchases ->
                res.getString(R.string.auth_restore_purchases_button).run { SettingsItem(this, R.drawable.ic_baseline_restore_24px, type) }
            ExternalUrl ->
                res.getString(R.string.external_url_title).run { SettingsItem(this, R.drawable.external_url, type) }
            else -> SettingsItem("Unknown SettingsItemFactory type", 0, 99)
        }

    /**
     * Type codes accepted by getSettingsItem. Each value is unique, so the when branches cannot
     * overlap.
     */
    companion object {
        const val SectionHeader = 5
        const val SupportHeader = 1
        const val FaqHelp = 2
        const val HowToNavigate = 3
        const val LegalInformation = 4
        const val Preferences = 6
        const val PaymentInfo = 7
        const val InternationalStores = 9
        const val BuildVersion = 10
        const val SignInSocial = 11
        const val SignOutSocial = 12
        const val ContactUsItem = 13
        const val RestorePurchases = 14
        const val ExternalUrl = 15
    }
}
