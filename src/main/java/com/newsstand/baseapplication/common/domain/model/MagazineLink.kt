/*
 * Issue and publication ids and names that SharingRepository turns into a share link.
 */
package com.newsstand.baseapplication.common.domain.model

data class MagazineLink(val issueId: Int, val issueName: String, val publicationId: Int, val publicationName: String)
