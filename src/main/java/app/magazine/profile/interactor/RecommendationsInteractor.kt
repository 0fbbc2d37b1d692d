/*
 * Reports reading events to RecommendationService and fetches recommended items, tagging every
 * request with the current user id from the user repository. Each track method picks a fixed event
 * type string and an item id list, then goes through send, so every event has the same shape:
 * type, user id, optional scenario and ids.
 */
package app.magazine.profile.interactor

import app.domain.repository.user.UserManagerRepository
import com.calnovo.stubs.recommendation.RecommendationService
import com.calnovo.stubs.recommendation.RecommendationService.Event
import com.newsstand.baseapplication.common.data.network.model.dto.RecommendationDto
import com.newsstand.baseapplication.common.domain.repository.api.networkCall

/** Sends the user's reading events to the recommendation service and asks it for recommendations. */
class RecommendationsInteractor(
    val areRecommendationsEnabled: Boolean,
    private val userManagerRepository: UserManagerRepository
) {
    /**
     * Each service result is copied field by field into a RecommendationDto; count and page are
     * passed through unchanged.
     */
    suspend fun getRecommendations(publicationId: Int, count: Int, page: Int, scenario: String): List<RecommendationDto> =
        networkCall { RecommendationService.recommend(userManagerRepository.getUserId(), publicationId, count, page, scenario) }
            .map { RecommendationDto(it.id, it.publicationId, it.name, it.publicationName) }

    suspend fun trackShowRecommendActionEvent(scenario: String, publicationIds: List<Int>) = send("show", scenario, publicationIds)

    suspend fun trackViewEvent(publicationId: Int) = send("view", null, listOf(publicationId))

    /**
     * A null recId stays in the list as a null entry, so click events always carry two slots:
     * [publicationId, recId].
     */
    suspend fun trackRecClickEvent(scenario: String, publicationId: Int, recId: Int?) = send("click", scenario, listOf(publicationId, recId))

    suspend fun trackReadEvent(publicationId: Int, issueId: Int) = send("read", null, listOf(publicationId, issueId))

    suspend fun trackBuyInitEvent(publicationId: Int, issueId: Int?, productType: Int) =
        send("buy_init", null, listOf(publicationId, issueId, productType))

    /**
     * The Event is built on each call, so the user id is read when the event is sent, not when the
     * interactor is created.
     */
    private fun send(type: String, scenario: String?, itemIds: List<Int?>) =
        networkCall { RecommendationService.send(Event(type, userManagerRepository.getUserId(), scenario, itemIds)) }
}
