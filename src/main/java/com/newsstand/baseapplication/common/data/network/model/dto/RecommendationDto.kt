/*
 * One recommended issue from the server, with its ids and display names.
 */
package com.newsstand.baseapplication.common.data.network.model.dto

data class RecommendationDto(val issueId: Int, val publicationId: Int, val issueName: String, val publicationName: String)
