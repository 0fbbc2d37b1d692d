// Stands in for the reader SDK's description of an article the reader shows.
package com.calnovo.sdk.domain.model.external

data class ArticleInformation(
    val id: Int,
    val issueId: Int,
    val publicationId: Int,
    val title: String?,
    val publicationName: String?,
    val isFeaturedArticle: Boolean
)
