/*
 * Fetches an issue's table of contents from NewsstandServer and maps it into the domain model,
 * article by article. networkCall is the shared wrapper that turns an IOException into
 * NetworkError; NewsstandsDatabaseRepository uses it too.
 */
package com.newsstand.baseapplication.common.domain.repository.api

import com.calnovo.common.domain.exception.CalnovoErrorType
import com.calnovo.stubs.newsstand.NewsstandServer
import com.newsstand.baseapplication.common.domain.model.IssueTocInformation
import java.io.IOException

class NewsstandsApiRepository {
    /** Null when the newsstand server does not know the issue. */
    suspend fun getIssueTocInformationList(newsstandId: Int, issueId: Int): IssueTocInformation? =
        networkCall { NewsstandServer.issue(issueId) }?.let { issue ->
            IssueTocInformation(issue.id, issue.name, issue.publicationName, issue.articles.map {
                IssueTocInformation.Article(it.id, it.title, it.section)
            })
        }
}

/** An unreachable server reaches callers as a network error. */
internal inline fun <T> networkCall(call: () -> T): T =
    try {
        call()
    } catch (e: IOException) {
        // The IOException is kept as the cause, and every other exception passes through
        // unchanged. Because the function is inline, the block can call suspend functions when the
        // caller is suspend.
        throw CalnovoErrorType.NetworkError(e)
    }
