/*
 * Checks that ZendeskNavigator turns resource ids and DeviceMetadata into URL intents started from
 * the activity. Help opens zendesk_url with the category list joined by commas and the device
 * fields as query parameters. Contact us opens the same base plus /requests/new with the user id
 * in its query. Each URL is compared with its query stripped, so only the base and the named
 * parameters are fixed.
 */
package app.zendesk.navigator

import android.app.Activity
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.profile.model.mapping.DeviceMetadata
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ZendeskNavigatorTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val metadata = DeviceMetadata("News", "1.0", "14", "Acme Phone", "en_US", "1001")

    @Test
    fun helpAndContactUsOpenTheHelpCentreWithTheMetadataQuery() {
        ZendeskNavigator(activity).navigateToHelp(R.string.zendesk_label, R.string.zendesk_url, R.string.application_name,
            R.string.zendesk_application_id, R.string.zendesk_oauth_client_id, R.array.zendesk_category_list,
            R.bool.zendesk_show_contact_us, metadata)
        val uri = shadowOf(activity).nextStartedActivity.data!!
        assertEquals(activity.getString(R.string.zendesk_url), uri.buildUpon().clearQuery().build().toString())
        assertEquals(activity.resources.getStringArray(R.array.zendesk_category_list).joinToString(","),
            uri.getQueryParameter("categories"))
        assertEquals("Acme Phone", uri.getQueryParameter("device_model"))

        ZendeskNavigator(activity).navigateToContactUs(R.string.zendesk_url, R.string.application_name,
            R.string.zendesk_application_id, R.string.zendesk_oauth_client_id, metadata)
        // The help intent was already popped above, so this reads the contact-us launch.
        val form = shadowOf(activity).nextStartedActivity.data!!
        assertEquals(activity.getString(R.string.zendesk_url) + "/requests/new", form.buildUpon().clearQuery().build().toString())
        assertEquals("1001", form.getQueryParameter("user_id"))
    }
}
