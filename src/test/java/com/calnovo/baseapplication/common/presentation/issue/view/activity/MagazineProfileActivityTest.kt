/*
 * Exercises MagazineProfileActivity, launched with an IssueViewData extra and a flag asking it to
 * open the reader at once. The profile fills its title, contents and recommendations
 * asynchronously, so checks wait through waitFor. Results are read from the application's
 * started-activity queue, the Analytics log, the ReviewStore request count and
 * RecommendationService events.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.audiencemedia.app489.R
import com.calnovo.sdk.CalnovoPro
import com.calnovo.sdk.presentation.reader.ReaderActivity
import com.calnovo.stubs.recommendation.RecommendationService
import com.calnovo.stubs.review.ReviewStore
import com.newsstand.baseapplication.common.presentation.issue.model.IssueViewData
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MagazineProfileActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The empty default param matches every line of that event.
     */
    private fun tracked(event: String, param: String = "") = ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("event $event ") && it.msg.contains(param) }
    private fun launch(issue: IssueViewData, openReader: Boolean = false) = Robolectric.buildActivity(MagazineProfileActivity::class.java,
        Intent(app, MagazineProfileActivity::class.java).putExtra("EXTRA_ISSUE_VIEW", issue).putExtra("EXTRA_OPEN_READER", openReader)).setup().get()

    /**
     * Polls up to 300 times with 10 ms sleeps and fails on timeout. With idle false the main
     * looper is not drained, so the wait sees only work done on other threads.
     */
    private fun waitFor(idle: Boolean = true, condition: () -> Boolean) {
        repeat(300) {
            if (idle) shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("timed out")
    }

    @Test
    fun profileReadsItsIssueOpensTheReaderShowsContentsAndRecommendationsAndShares() {
        // Taking the count before launch lets the wait expect exactly one more request, whatever
        // earlier tests left behind.
        val reviews = ReviewStore.requests
        // Opening with openReader tracks open_issue_profile, adds one review request and starts
        // ReaderActivity on 501 with entitlement access. It also sends a read event listing 50
        // then 501.
        val profile = launch(IssueViewData(501, 50, null, null, null), openReader = true)
        assertTrue(tracked("open_issue_profile", "issue_id=501"))
        waitFor { ReviewStore.requests == reviews + 1 }
        assertEquals(501, shadowOf(app).nextStartedActivity.getIntExtra(ReaderActivity.EXTRA_ISSUE_ID, 0))
        assertTrue(tracked("click_issue_profile_read", "access_type=entitlement"))
        waitFor { RecommendationService.events.any { it.type == "read" && it.itemIds == listOf(50, 501) } }

        val toc = profile.findViewById<LinearLayout>(R.id.magazine_profile_toc)
        // Both the contents and recommendation lists must reach two children before the title and
        // rows are used.
        waitFor { toc.childCount == 2 && profile.findViewById<LinearLayout>(R.id.magazine_profile_recommendations).childCount == 2 }
        assertEquals("City Gardens · Spring 2026", profile.findViewById<TextView>(R.id.magazine_profile_title).text.toString())
        toc.getChildAt(1).performClick()
        // Peeking waits without consuming, so the next line can pop the reader launch for article
        // 5012.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(5012, shadowOf(app).nextStartedActivity.getIntExtra(ReaderActivity.EXTRA_ARTICLE_ID, 0))

        profile.findViewById<View>(R.id.magazine_profile_share).performClick()
        // Share starts a chooser; the text sits in the wrapped intent under EXTRA_INTENT.
        val shared = shadowOf(app).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(shared, shared.startsWith("Spring 2026 of City Gardens") && shared.endsWith("/publication/50/issue/501"))
    }

    @Test
    fun buyAndSubscribeAreTrackedTheStoreAnswersUnpaidAndCancelStopsTheDownload() {
        val profile = launch(IssueViewData(601, 60, "Issue 12", "Weekend Cook", "library"))
        profile.findViewById<View>(R.id.magazine_profile_buy).performClick()
        profile.findViewById<View>(R.id.magazine_profile_subscribe).performClick()
        assertTrue(tracked("click_issue_profile_buy") && tracked("click_issue_profile_subscribe"))
        assertEquals(app.getString(R.string.magazine_profile_purchase_not_completed), profile.findViewById<TextView>(R.id.magazine_profile_message).text.toString())
        assertNull(shadowOf(app).nextStartedActivity)

        CalnovoPro.sdk().library.download(601)
        profile.findViewById<View>(R.id.magazine_profile_cancel_download).performClick()
        waitFor(idle = false) { !CalnovoPro.sdk().library.issues().single().downloading }
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(CalnovoPro.sdk().library.issues().single().downloaded)
    }
}
