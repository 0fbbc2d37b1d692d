// Stands in for the reader SDK's description of a preview article behind a paywall.
package com.calnovo.sdk.domain.model.external

data class PreviewArticleInformation(
    val id: Int,
    val issueId: Int,
    val publicationId: Int,
    val title: String?,
    val publicationName: String?
)
