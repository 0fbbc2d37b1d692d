/*
 * Checks how the application configures the reader SDK singleton and how the SDK's callbacks lead
 * back into app screens. The first test reads the API host, listeners, trackers and download
 * pending intents, fires the thank-you action and opens ReaderActivity. The second calls the
 * conversion-box and paywall listeners directly. Analytics are read from log lines tagged
 * Analytics, each starting with "event", the event name and a space, followed by key=value
 * parameters.
 */
package app.reader.integration

import analytics.tracker.ReaderAnalyticsTracker
import android.content.Intent
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import com.calnovo.sdk.CalnovoPro
import com.calnovo.sdk.CalnovoProPreferences.IssueViewIdentifier
import com.calnovo.sdk.domain.model.external.ArticleInformation
import com.calnovo.sdk.domain.model.external.PreviewArticleInformation
import com.calnovo.sdk.presentation.reader.ReaderActivity
import com.newsstand.baseapplication.common.presentation.issue.model.IssueViewData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.calnovo.sdk.R as SdkR

@RunWith(RobolectricTestRunner::class)
class ReaderIntegrationTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Messages come back in logging order, which the destructuring in the second test relies on.
     */
    private fun events() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    @Test
    fun appStartInitialisesTheReaderWithItsListenersTrackersIntentsAndThankYouAction() {
        val sdk = CalnovoPro.sdk()
        assertEquals(app.getString(R.string.zenith_host), sdk.apiConfiguration.host)
        with(sdk.configuration) {
            assertTrue(conversionBoxListener != null && paywallConversionButtonListener != null && shareListener != null)
            assertTrue(trackers.single() is ReaderAnalyticsTracker)
            assertEquals(app.resources.getStringArray(R.array.reader_tracking).toList(), trackerNames)
        }
        with(sdk.engine) {
            listOf(downloadCompletedPendingIntent, downloadErrorPendingIntent, downloadProgressPendingIntent, downloadPausedNoInternetPendingIntent).forEach {
                assertEquals(HomeActivity::class.java.name, it!!.component!!.className)
                assertEquals(SdkR.id.menu_read, it.getIntExtra("TAB_MENU_ID_EXTRA", 0))
            }
            assertEquals(MagazineProfileActivity::class.java.name, downloadPausedMobileDataPendingIntent!!.component!!.className)
        }
        sdk.preferences.thankYouButtonAction!!.onClick(IssueViewIdentifier(501, 50))
        assertTrue(sdk.library.issues().single().archived)

        val reader = Robolectric.buildActivity(ReaderActivity::class.java, Intent(app, ReaderActivity::class.java).putExtra(ReaderActivity.EXTRA_ISSUE_ID, 601)).setup().get()
        assertTrue(events().any { it.startsWith("event reader_open_issue ") && it.contains("issue_id=601") })
        // Invoking the exit callback must finish the open reader.
        sdk.configuration.exitCallback!!.invoke()
        assertTrue(reader.isFinishing)
    }

    @Test
    fun conversionBoxAndPaywallOpenTheIssueProfileAndTrackTheCta() {
        val configuration = CalnovoPro.sdk().configuration
        configuration.conversionBoxListener!!.onConversionBoxClicked(null, ArticleInformation(5011, 501, 50, "Balcony tomatoes", "City Gardens", true), true)
        val fromBox = shadowOf(app).nextStartedActivity
        assertEquals(IssueViewData(501, 50, null, null, null), fromBox.getSerializableExtra("EXTRA_ISSUE_VIEW"))
        assertTrue(fromBox.getBooleanExtra("EXTRA_OPEN_READER", false) && fromBox.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        configuration.paywallConversionButtonListener!!.onPaywallConversionButtonClicked(null, PreviewArticleInformation(6011, 601, 60, "Knife care", null))
        assertFalse(shadowOf(app).nextStartedActivity.hasExtra("EXTRA_OPEN_READER"))

        // Destructuring takes the first two click_cta events, the conversion box first, and throws
        // if fewer than two were logged.
        val (box, paywall) = events().filter { it.startsWith("event click_cta ") }
        listOf("paywall=false", "featured_article=true", "article_id=5011", "dest_screen=issue_reader", "source_screen=article_reader")
            .forEach { assertTrue(box, box.contains(it)) }
        listOf("paywall=true", "featured_article=false", "dest_screen=issue_profile").forEach { assertTrue(paywall, paywall.contains(it)) }
    }
}
