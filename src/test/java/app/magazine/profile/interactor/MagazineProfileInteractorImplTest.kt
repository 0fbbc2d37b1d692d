/*
 * Checks the analytics events that the magazine profile interactor logs for purchase clicks, and
 * its data calls against NewsstandServer. The event helper requires exactly one Analytics log line
 * starting with the event name. Each block therefore clears the log first, so earlier clicks
 * cannot make that lookup fail.
 */
package app.magazine.profile.interactor

import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.common.domain.exception.CalnovoErrorType
import com.calnovo.stubs.newsstand.NewsstandServer
import com.newsstand.baseapplication.common.data.network.model.dto.*
import com.newsstand.baseapplication.common.presentation.issue.model.PromotionType
import com.newsstand.baseapplication.common.presentation.issue.purchase.PurchaseMode
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MagazineProfileInteractorImplTest {
    private val interactor = (RuntimeEnvironment.getApplication() as CalnovoApplication).applicationComponent.magazineProfileInteractor()
    private fun event(name: String) = ShadowLog.getLogsForTag("Analytics").map { it.msg }.single { it.startsWith("event $name ") }

    @Test
    fun purchaseEventsCarryTheParametersAddedBeforeThem() {
        interactor.trackClickPurchase(601, 60, 1, "Weekend Cook", null, "", PurchaseMode.SINGLE_ISSUE, null, "issue_profile")
        // The profile buy event is logged without source_screen, while the generic purchase event
        // logged after it carries the item type.
        assertFalse(event("click_issue_profile_buy").contains("source_screen"))
        assertTrue(event("click_issue_purchase").contains("item_type=single_issue"))
        ShadowLog.clear()
        // When no banner id is passed, banner_campaign_id is taken from the first price's coupon,
        // SPRING.
        val subscription = Subscription(Product("Yearly", 3, null), listOf(Price("9.99", CouponDto("SPRING")), Price("1", CouponDto("X"))), PromotionType.PromotionTypeFreeTrial)
        interactor.trackClickPurchase(601, 60, 3, "Weekend Cook", subscription, "yearly", PurchaseMode.SUBSCRIPTION, null, "issue_profile")
        val subscribe = event("click_issue_profile_subscribe")
        listOf("banner_campaign_id=SPRING", "subscription_type=Time", "campaign_num_issues=1").forEach { assertTrue(subscribe, subscribe.contains(it)) }
        // promotion_type is expected only on the generic purchase event, not on the profile
        // subscribe event.
        assertFalse(subscribe.contains("promotion_type"))
        assertTrue(event("click_issue_purchase").contains("promotion_type=free_trial"))
        ShadowLog.clear()
        // A banner id passed in replaces the coupon value, and subscription_name stays absent.
        interactor.trackClickPurchase(601, 60, 3, "Weekend Cook", subscription, "yearly", PurchaseMode.SUBSCRIPTION, "BANNER7", "issue_profile")
        assertTrue(event("click_issue_profile_subscribe").let { it.contains("banner_campaign_id=BANNER7") && !it.contains("subscription_name") })
    }

    @Test
    fun recommendationsAreOtherPublicationsAndAnUnreachableServerIsANetworkError() = runBlocking {
        // Recommendations for issue 50 must be exactly issues 601 and 701, in that order.
        assertEquals(listOf(601, 701), interactor.getRecommendations(50)!!.map { it.issueId })
        NewsstandServer.reachable = false
        val failure = runCatching { interactor.getIssueTocInformationList(501) }.exceptionOrNull()
        // This class has no reset hook, so reachability is restored before the assertion that
        // could throw.
        NewsstandServer.reachable = true
        assertTrue(failure is CalnovoErrorType.NetworkError)
    }
}
