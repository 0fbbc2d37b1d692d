/*
 * Checks that SettingsItemFactory maps each type constant to a SettingsItem of title, drawable and
 * numeric type. The build version item carries the version string. Unrecognised integers such as
 * 0, 8 and 16 all give the placeholder item with type 99.
 */
package app.settings.factory

import app.settings.model.SettingsItem
import com.audiencemedia.app489.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SettingsItemFactoryTest {
    private val res = RuntimeEnvironment.getApplication().resources
    private val factory = SettingsItemFactory(res)

    @Test
    fun eachTypeGetsItsLabelIconAndTypeAndUnknownTypesThePlaceholder() {
        assertEquals(SettingsItem("Preferences", R.drawable.ic_settings_preferences, 6), factory.getSettingsItem(SettingsItemFactory.Preferences))
        assertEquals(SettingsItem("Contact us", R.drawable.ic_settings_contact_us, 13), factory.getSettingsItem(SettingsItemFactory.ContactUsItem))
        listOf(2131231111, 2131230925).forEach { assertNotNull(res.getDrawable(it, null)) }
        assertEquals("Sign out", factory.getSettingsItem(SettingsItemFactory.SignOutSocial).title)
        // The header and version items carry 0 as their drawable.
        assertEquals(SettingsItem("Settings", 0, 5), factory.getSettingsItem(SettingsItemFactory.SectionHeader))

        assertEquals(SettingsItem("Powered by Calnovo Pro v1.44.2", 0, 10), factory.getSettingsItem(SettingsItemFactory.BuildVersion))
        listOf(0, 8, 16).forEach { assertEquals(SettingsItem("Unknown SettingsItemFactory type", 0, 99), factory.getSettingsItem(it)) }
    }
}
