/*
 * Backs a magazine issue profile screen. It opens issues and articles through the SDK repository,
 * fetches table-of-contents data and recommendations, and records analytics for user actions. Most
 * tracking methods build a SparseArray keyed by string resource ids and hand it to the analytics
 * repository. Several also start a recommendation-tracking call inside CoroutineLauncher.launch
 * with the injected dispatchers, so non-suspending methods can reach the suspend-capable
 * recommendations interactor. Purchase tracking branches on PurchaseMode into single-issue or
 * subscription helpers, and each helper sends a screen event and then a general purchase event.
 * The class keeps no mutable state of its own.
 */
package app.magazine.profile.interactor

import android.util.SparseArray
import com.audiencemedia.app489.R
import com.calnovo.analytics.core.tracker.AnalyticsTracker
import com.newsstand.baseapplication.common.data.network.model.dto.RecommendationDto
import com.newsstand.baseapplication.common.data.network.model.dto.Subscription
import com.newsstand.baseapplication.common.domain.model.IssueTocInformation
import com.newsstand.baseapplication.common.domain.model.MagazineLink
import com.newsstand.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.newsstand.baseapplication.common.domain.repository.database.NewsstandsDatabaseRepository
import com.newsstand.baseapplication.common.domain.repository.sdk.SdkRepository
import com.newsstand.baseapplication.common.domain.repository.sharing.SharingRepository
import com.newsstand.baseapplication.common.presentation.issue.model.IssueViewData
import com.newsstand.baseapplication.common.presentation.issue.model.PromotionType
import com.newsstand.baseapplication.common.presentation.issue.purchase.PurchaseMode
import app.core.coroutines.CoroutineDispatchers
import com.newsstand.core.util.coroutines.CoroutineLauncher
import com.newsstand.core.util.text.ConfigStrings
import com.newsstand.review.domain.ReviewInteractor
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.calnovo.sdk.R as SdkR

/**
 * Every dependency is injected through the constructor, and the class holds only these read-only
 * references.
 */
class MagazineProfileInteractorImpl(
    private val configurationRepository: ConfigurationRepository,
    private val recommendationsInteractor: RecommendationsInteractor,
    private val calnovoSdkRepository: SdkRepository,
    private val calnovoAnalyticsRepository: AnalyticsRepository,
    private val resourcesRepository: ResourcesRepository,
    private val sharingRepository: SharingRepository,
    private val newsstandsDatabaseRepository: NewsstandsDatabaseRepository,
    private val newsstandsApiRepository: NewsstandsApiRepository,
    private val reviewInteractor: ReviewInteractor,
    private val coroutineDispatchers: CoroutineDispatchers
) : MagazineProfileInteractor {
    /**
     * The order is fixed: the SDK opens the reader first, then the click event is recorded, then a
     * read event is launched, and finally a review is requested.
     */
    override suspend fun openReader(issueId: Int, publicationId: Int, isCheckout: Boolean) {
        calnovoSdkRepository.openReader(issueId)
        // The publication id is converted to a String here because trackOpenIssueClickEvent takes
        // its publication id as a String.
        trackOpenIssueClickEvent(issueId, publicationId.toString(), isCheckout)
        trackReadEventYusp(issueId, publicationId)
        reviewInteractor.requestReview()
    }

    override suspend fun openArticle(issueId: Int, articleId: Int) {
        calnovoSdkRepository.openArticle(issueId, articleId)
        reviewInteractor.requestReview()
    }

    /**
     * Sends through trackEvent rather than trackClick, under the add-to-library event key.
     */
    override fun trackClickCheckout(publicationId: Int, issueId: Int, publicationName: String) {
        val paramsMap = SparseArray<String>()
        paramsMap.put(R.string.an_param_publication_id, publicationId.toString())
        paramsMap.put(R.string.an_param_issue_id, issueId.toString())
        // The publication name key comes from the SDK's resources (SdkR), not the app's R, so its
        // resource id differs from the other keys.
        paramsMap.put(SdkR.string.an_param_publication_name, publicationName)
        calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_add_library, paramsMap)
    }

    override fun trackOpenIssueMoreInfoEvent(issueId: Int, publicationId: Int) {
        val paramsMap = SparseArray<String>()
        paramsMap.put(R.string.an_param_publication_id, publicationId.toString())
        paramsMap.put(R.string.an_param_issue_id, issueId.toString())
        calnovoAnalyticsRepository.trackClick(R.string.an_click_issue_detail_more, paramsMap)
    }

    override fun trackOpenTocListClickEvent(issueId: Int, publicationId: Int) {
        val paramsMap = SparseArray<String>()
        paramsMap.put(R.string.an_param_publication_id, publicationId.toString())
        paramsMap.put(R.string.an_param_issue_id, issueId.toString())
        // The list type is always the articles value, resolved through the analytics repository's
        // getValue.
        paramsMap.put(R.string.an_param_list_type,
                calnovoAnalyticsRepository.getValue(R.string.an_value_issue_profile_list_type_articles))
        calnovoAnalyticsRepository.trackClick(R.string.an_click_issue_profile_view_all, paramsMap)
    }

    /**
     * The ids arrive already as strings and are stored unchanged.
     */
    override fun trackOnOpenCategoryClick(issueId: String, publicationId: String) {
        val paramsMap = SparseArray<String>()
        paramsMap.put(R.string.an_param_issue_id, issueId)
        paramsMap.put(R.string.an_param_publication_id, publicationId)
        calnovoAnalyticsRepository.trackClick(R.string.an_click_issue_category, paramsMap)
    }

    override fun trackClickIssueProfileCard(publicationId: Int, issueId: Int, position: Int, listName: String, sourceScreen: String, articleId: Int?) {
        val paramsMap = SparseArray<String>()
        paramsMap.put(R.string.an_param_publication_id, publicationId.toString())
        paramsMap.put(R.string.an_param_issue_id, issueId.toString())
        // The article id key is added only when an article id is given, so issue-only card clicks
        // send no article param at all.
        if (articleId != null) {
            paramsMap.put(R.string.zsdk_an_param_article_id, articleId.toString())
        }
        paramsMap.put(R.string.an_param_clicked_card_position, position.toString())
        paramsMap.put(R.string.an_param_clicked_list_name, listName)
        paramsMap.put(R.string.an_param_source_screen, sourceScreen)
        calnovoAnalyticsRepository.trackClick(R.string.an_click_issue_profile_card, paramsMap)

        // The match is case-sensitive and matches anywhere in the name. For example, "Recommended
        // Issues" triggers the recommendation click, but "recommended" does not. The click is sent
        // with a null rec id.
        if (listName.contains("Recommended")) {
            trackRecClickEventYusp("A_ITEM_YMAL", publicationId, null)
        }
    }

    /**
     * Unlike the SparseArray methods, this one resolves each key to its string through
     * resourcesRepository and calls AnalyticsTracker directly. It then launches a view event for
     * the publication.
     */
    override fun trackOpenIssueProfileEvent(issueId: Int, publicationId: Int, publicationName: String, sourceScreen: String) {
        val params = HashMap<String, String>().apply {
            put(resourcesRepository.getString(R.string.an_param_publication_id), publicationId.toString())
            put(resourcesRepository.getString(SdkR.string.an_param_publication_name), publicationName)
            put(resourcesRepository.getString(R.string.an_param_issue_id), issueId.toString())
            put(resourcesRepository.getString(R.string.an_param_source_screen), sourceScreen)
        }
        AnalyticsTracker.AnalyticsEvents.track(resourcesRepository.getString(R.string.an_event_open_issue_profile), params)
        trackViewEventYusp(publicationId)
    }

    override fun trackShowRecommendActionEventYusp(recommendations: List<IssueViewData>) {
        CoroutineLauncher.launch({
            // Only publication ids are kept. Two recommended issues of the same publication
            // therefore produce that id twice, because map does not remove duplicates.
            val recommendationIds = recommendations.map(IssueViewData::publicationId)
            recommendationsInteractor.trackShowRecommendActionEvent("A_ITEM_YMAL", recommendationIds)
        }, dispatchers = coroutineDispatchers)
    }

    override fun trackClickPurchase(issueId: Int, publicationId: Int, productType: Int, publicationName: String, subscription: Subscription?, frequency: String, purchaseMode: PurchaseMode, bannerCampaignId: String?, sourceScreen: String) {
        // Only SINGLE_ISSUE and SUBSCRIPTION produce events. Any other mode sends nothing,
        // including no recommendation buy-init event.
        when (purchaseMode) {
            PurchaseMode.SINGLE_ISSUE -> trackOnClickSingleIssueEvents(issueId, publicationId, productType, sourceScreen)
            PurchaseMode.SUBSCRIPTION -> trackOnClickSubscriptionEvents(issueId, publicationId, productType, subscription, bannerCampaignId, frequency, sourceScreen)
            else -> {}
        }
    }

    /**
     * The same map is sent twice: first under the access-bundle event, then under the general
     * purchase event. Both events therefore carry identical params.
     */
    override fun trackClickAycrAccessBundle(issueId: Int, publicationId: Int, publicationName: String, isFreeTrial: Boolean, sourceScreen: String) {
        val paramsMap = SparseArray<String>()
        paramsMap.put(R.string.an_param_publication_id, publicationId.toString())
        paramsMap.put(R.string.an_param_issue_id, issueId.toString())
        paramsMap.put(SdkR.string.an_param_publication_name, publicationName)
        paramsMap.put(R.string.an_param_free_trial, isFreeTrial.toString())
        paramsMap.put(R.string.an_param_source_screen, sourceScreen)
        paramsMap.put(R.string.an_param_item_type, resourcesRepository.getString(R.string.an_param_item_type_access_bundle))
        // The enum constant's name, "Access", is the value that gets reported.
        paramsMap.put(R.string.an_param_subscription_type, SubscriptionType.Access.name)
        calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_purchase_access_bundle, paramsMap)
        calnovoAnalyticsRepository.trackEvent(R.string.an_click_issue_purchase, paramsMap)
    }

    override fun cancelDownload(issueId: Int) {
        CoroutineLauncher.launch({
            calnovoSdkRepository.cancelDownload(issueId)
        }, dispatchers = coroutineDispatchers)
    }

    override fun shareMagazine(issueId: Int, issueName: String, publicationId: Int, publicationName: String) {
        // Sharing happens only when the configuration reports Branch.io. Otherwise the call
        // silently does nothing.
        if (configurationRepository.hasBranchIo()) {
            sharingRepository.shareMagazineLink(MagazineLink(issueId, issueName, publicationId, publicationName))
        }
    }

    override fun shouldHandleGooglePurchase(): Boolean = configurationRepository.handlesGooglePurchase()

    /**
     * Returns null without any network call when the newsstand is disabled. Otherwise the current
     * newsstand id is read from the database before the API request is made.
     */
    override suspend fun getIssueTocInformationList(issueId: Int): IssueTocInformation? =
            if (configurationRepository.isNewsstandDisabled()) {
                null
            } else {
                newsstandsApiRepository.getIssueTocInformationList(
                    newsstandsDatabaseRepository.getCurrentNewsstand().id, issueId
                )
            }

    /**
     * When recommendations are disabled this returns null, which callers can tell apart from an
     * empty list. When enabled it passes fixed paging arguments and the scenario string.
     */
    override suspend fun getRecommendations(publicationId: Int): List<RecommendationDto>? =
            if (recommendationsInteractor.areRecommendationsEnabled) {
                recommendationsInteractor.getRecommendations(publicationId, 25, 1, "A_ITEM_YMAL")
            } else {
                null
            }

    /**
     * The constant names are sent as analytics values through .name, so renaming a constant
     * changes the reported value.
     */
    enum class SubscriptionType {
        SingleIssue,
        Access,
        Time,
        Count;

        companion object {
            // Maps a product type code to its subscription type
            fun getType(type: Int): SubscriptionType {
                // For example, 3 maps to Time, while 0, 1, 5 or any negative code falls through to
                // SingleIssue.
                return when (type) {
                    2 -> Count
                    3 -> Time
                    4 -> Access
                    else -> SingleIssue
                }
            }
        }
    }

    /**
     * The buy-init event includes the issue id here. The first click is sent with only the two
     * ids. The same map then gains the source screen and item type and is sent as the purchase
     * click, so the second event carries four params.
     */
    private fun trackOnClickSingleIssueEvents(issueId: Int, publicationId: Int, productType: Int, sourceScreen: String) {
        trackBuyInitEventYusp(publicationId, issueId, productType)
        val paramsMap = SparseArray<String>()
        paramsMap.put(R.string.an_param_issue_id, issueId.toString())
        paramsMap.put(R.string.an_param_publication_id, publicationId.toString())
        calnovoAnalyticsRepository.trackClick(R.string.an_click_issue_profile_buy, paramsMap)
        paramsMap.put(R.string.an_param_source_screen, sourceScreen)
        paramsMap.put(R.string.an_param_item_type, resourcesRepository.getString(R.string.an_param_item_type_single_issue))
        calnovoAnalyticsRepository.trackClick(R.string.an_click_issue_purchase, paramsMap)
    }

    private fun trackOnClickSubscriptionEvents(issueId: Int, publicationId: Int, productType: Int, subscription: Subscription?, bannerCampaignId: String?, renewalFrequency: String, sourceScreen: String) {
        // Subscriptions report buy-init with a null issue id, unlike single-issue purchases.
        trackBuyInitEventYusp(publicationId, null, productType)
        val paramsMap = SparseArray<String>()
        paramsMap.put(R.string.an_param_issue_id, issueId.toString())
        paramsMap.put(R.string.an_param_publication_id, publicationId.toString())
        paramsMap.put(R.string.an_param_item_type, resourcesRepository.getString(R.string.an_param_item_type_subscription))
        paramsMap.put(R.string.an_param_source_screen, sourceScreen)
        // A non-empty banner campaign id takes precedence. In that case the whole subscription
        // branch is skipped, so name, type, renewal frequency and issue count are not sent even
        // when a subscription exists.
        if (!ConfigStrings.isNullOrEmpty(bannerCampaignId)) {
            paramsMap.put(R.string.an_param_banner_campaign_id, bannerCampaignId)
        } else if (subscription != null) {
            // Only the first price's coupon is consulted. A missing price list, an empty price
            // list, a missing coupon or an empty campaign code all leave the campaign id out.
            subscription.prices?.firstOrNull()?.couponDto?.let {
                if (!ConfigStrings.isNullOrEmpty(it.campaignCode)) {
                    paramsMap.put(R.string.an_param_banner_campaign_id, it.campaignCode)
                }
            }
            paramsMap.put(R.string.an_param_subscription_name, subscription.product.name)
            paramsMap.put(R.string.an_param_subscription_type, SubscriptionType.getType(subscription.product.type).name)
            paramsMap.put(R.string.an_param_renewal_frequency, renewalFrequency)
            // A null credits value is reported as "1".
            paramsMap.put(R.string.an_param_campaign_num_issues, (subscription.product.credits ?: 1).toString())
        }
        paramsMap.put(R.string.an_param_source_screen, sourceScreen)
        calnovoAnalyticsRepository.trackClick(R.string.an_click_issue_profile_subscribe, paramsMap)
        // Promotion type is added after the subscribe click has been sent, so only the following
        // purchase event carries it. A null subscription or an unlisted promotion type adds
        // nothing.
        when(subscription?.promotionType) {
            PromotionType.PromotionTypeFreeTrial -> {
                paramsMap.put(R.string.an_param_promotion_type, calnovoAnalyticsRepository.getValue(R.string.an_value_promotion_free_trial))
            }
            PromotionType.PromotionTypeSinglePayment -> {
                paramsMap.put(R.string.an_param_promotion_type, calnovoAnalyticsRepository.getValue(R.string.an_value_promotion_single_payment))
            }
            PromotionType.PromotionTypeRecurrentPayment -> {
                paramsMap.put(R.string.an_param_promotion_type, calnovoAnalyticsRepository.getValue(R.string.an_value_promotion_recurrent_payment))
            }
            else -> {}
        }
        calnovoAnalyticsRepository.trackClick(R.string.an_click_issue_purchase, paramsMap)
    }

    private fun trackOpenIssueClickEvent(issueId: Int, publicationId: String, isCheckout: Boolean) {
        val paramsMap = SparseArray<String>()
        paramsMap.put(R.string.an_param_publication_id, publicationId)
        paramsMap.put(R.string.an_param_issue_id, issueId.toString())
        // Checkout opens report the checkout access value, and all other opens report the
        // entitlement value.
        paramsMap.put(R.string.an_param_access_type, if (isCheckout)
            calnovoAnalyticsRepository.getValue(R.string.an_value_access_type_checkout)
        else
            calnovoAnalyticsRepository.getValue(R.string.an_value_access_type_entitlement))
        calnovoAnalyticsRepository.trackClick(R.string.an_click_issue_profile_read, paramsMap)
    }

    /**
     * This helper and the three below each wrap a single recommendationsInteractor call in
     * CoroutineLauncher.launch with the injected dispatchers.
     */
    private fun trackViewEventYusp(publicationId: Int) {
        CoroutineLauncher.launch({
            recommendationsInteractor.trackViewEvent(publicationId)
        }, dispatchers = coroutineDispatchers)
    }

    private fun trackRecClickEventYusp(scenarioId: String, publicationId: Int, recId: Int?) {
        CoroutineLauncher.launch({
            recommendationsInteractor.trackRecClickEvent(scenarioId, publicationId, recId)
        }, dispatchers = coroutineDispatchers)
    }

    /**
     * The parameter order is swapped when forwarding: the interactor receives the publication id
     * first and the issue id second.
     */
    private fun trackReadEventYusp(issueId: Int, publicationId: Int) {
        CoroutineLauncher.launch({
            recommendationsInteractor.trackReadEvent(publicationId, issueId)
        }, dispatchers = coroutineDispatchers)
    }

    /**
     * The issue id is nullable because the subscription path passes null, while the single-issue
     * path passes the real id.
     */
    private fun trackBuyInitEventYusp(publicationId: Int, issueId: Int?, productType: Int) {
        CoroutineLauncher.launch({
            recommendationsInteractor.trackBuyInitEvent(publicationId, issueId, productType)
        }, dispatchers = coroutineDispatchers)
    }
}
