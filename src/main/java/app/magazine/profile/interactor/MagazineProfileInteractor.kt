/*
 * Declares what an issue profile screen asks of its domain layer: opening the reader or an
 * article, analytics for views and clicks, cancelling a download, sharing, and loading the table
 * of contents and recommendations. The suspending members must be called from a coroutine, while
 * the others return at once.
 */
package app.magazine.profile.interactor

import com.newsstand.baseapplication.common.data.network.model.dto.RecommendationDto
import com.newsstand.baseapplication.common.data.network.model.dto.Subscription
import com.newsstand.baseapplication.common.domain.model.IssueTocInformation
import com.newsstand.baseapplication.common.presentation.issue.model.IssueViewData
import com.newsstand.baseapplication.common.presentation.issue.purchase.PurchaseMode

interface MagazineProfileInteractor {
    suspend fun openReader(issueId: Int, publicationId: Int, isCheckout: Boolean)
    suspend fun openArticle(issueId: Int, articleId: Int)
    fun trackClickCheckout(publicationId: Int, issueId: Int, publicationName: String)
    fun trackOpenIssueMoreInfoEvent(issueId: Int, publicationId: Int)
    fun trackOpenTocListClickEvent(issueId: Int, publicationId: Int)
    /**
     * Unlike the other tracking calls, it takes the ids as strings.
     */
    fun trackOnOpenCategoryClick(issueId: String, publicationId: String)
    /**
     * articleId may be null.
     */
    fun trackClickIssueProfileCard(publicationId: Int, issueId: Int, position: Int, listName: String, sourceScreen: String, articleId: Int?)
    fun trackOpenIssueProfileEvent(issueId: Int, publicationId: Int, publicationName: String, sourceScreen: String)
    fun trackShowRecommendActionEventYusp(recommendations: List<IssueViewData>)
    /**
     * subscription and bannerCampaignId may be null, while purchaseMode, frequency and
     * sourceScreen are always given.
     */
    fun trackClickPurchase(issueId: Int, publicationId: Int, productType: Int, publicationName: String, subscription: Subscription?, frequency: String, purchaseMode: PurchaseMode, bannerCampaignId: String?, sourceScreen: String)
    fun trackClickAycrAccessBundle(issueId: Int, publicationId: Int, publicationName: String, isFreeTrial: Boolean, sourceScreen: String)
    fun cancelDownload(issueId: Int)
    fun shareMagazine(issueId: Int, issueName: String, publicationId: Int, publicationName: String)
    /**
     * Answered at once, without suspending.
     */
    fun shouldHandleGooglePurchase(): Boolean
    /**
     * Both loads may return null instead of a value, and callers must handle that case.
     */
    suspend fun getIssueTocInformationList(issueId: Int): IssueTocInformation?
    suspend fun getRecommendations(publicationId: Int): List<RecommendationDto>?
}
