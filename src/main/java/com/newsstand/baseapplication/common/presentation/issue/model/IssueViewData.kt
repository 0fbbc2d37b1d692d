/*
 * Issue identity and names passed between screens as an intent extra, hence Serializable.
 */
package com.newsstand.baseapplication.common.presentation.issue.model

import java.io.Serializable

data class IssueViewData(
    val issueId: Int,
    val publicationId: Int,
    val issueName: String?,
    val publicationName: String?,
    val sourceScreen: String?
) : Serializable
