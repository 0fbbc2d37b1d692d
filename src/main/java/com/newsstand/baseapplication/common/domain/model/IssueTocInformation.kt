/*
 * Table of contents of one issue: names plus articles with id, title and section.
 */
package com.newsstand.baseapplication.common.domain.model

data class IssueTocInformation(val issueId: Int, val issueName: String, val publicationName: String, val articles: List<Article>) {
    data class Article(val id: Int, val title: String, val section: String)
}
