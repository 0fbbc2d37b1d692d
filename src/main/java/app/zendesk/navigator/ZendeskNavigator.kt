/*
 * Both entry points read a base URL from a string resource and shape a Uri. They then funnel into
 * open(), which merges in the device-metadata query, launches a view intent, and turns a missing
 * browser into a toast.
 */
package app.zendesk.navigator

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.profile.model.mapping.DeviceMetadata
import com.calnovo.baseapplication.common.presentation.profile.model.mapping.DeviceMetadataMapper

/**
 * Opens the configured help centre in the browser: its home page with the categories to show,
 * or its request form, each carrying the device metadata as query parameters.
 */
class ZendeskNavigator(private val context: Context) {

    private val mapper = DeviceMetadataMapper()

    fun navigateToHelp(labelRes: Int, urlRes: Int, appNameRes: Int, appIdRes: Int, clientIdRes: Int,
                       categoriesArrayRes: Int, showContactUsBoolRes: Int, deviceMetadata: DeviceMetadata) {
        // Entries are joined with commas into one parameter; for example ["billing", "reading"]
        // becomes categories=billing%2Creading once appendQueryParameter encodes the comma.
        val categories = context.resources.getStringArray(categoriesArrayRes).joinToString(",")
        open(Uri.parse(context.getString(urlRes)).buildUpon()
            .appendQueryParameter("categories", categories).build(), deviceMetadata)
    }

    fun navigateToContactUs(urlRes: Int, appNameRes: Int, appIdRes: Int, clientIdRes: Int, deviceMetadata: DeviceMetadata) {
        // appendEncodedPath adds the segment after the base URL's existing path, so a base path
        // /hc becomes /hc/requests/new.
        open(Uri.parse(context.getString(urlRes)).buildUpon().appendEncodedPath("requests/new").build(), deviceMetadata)
    }

    private fun open(uri: Uri, deviceMetadata: DeviceMetadata) {
        // Keeps any query already on the URI and appends the mapped metadata after '&';
        // listOfNotNull drops whichever side is null, so when there is no existing query the
        // metadata is the whole query.
        val query = listOfNotNull(uri.encodedQuery, mapper.mapDeviceMetadataToQueryParams(deviceMetadata)).joinToString("&")
        val intent = Intent(Intent.ACTION_VIEW, uri.buildUpon().encodedQuery(query).build())
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise the platform throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(context, R.string.unexpected_error, Toast.LENGTH_LONG).show()
        }
    }
}
