/*
 * Thin wrapper over the reader SDK's library for reading and bulk changes. library has no backing
 * field, so every call fetches CalnovoPro.sdk().library anew. Bulk methods apply the SDK call once
 * per id in list order, and an empty list does nothing.
 */
package com.newsstand.baseapplication.common.domain.repository.sdk

import com.calnovo.sdk.CalnovoPro
import com.calnovo.sdk.library.CalnovoLibrary
import com.calnovo.stubs.newsstand.NewsstandServer

/** The reader library, as the reader SDK keeps it. */
class SdkRepository {
    private val library get() = CalnovoPro.sdk().library

    fun getLibrary(): List<CalnovoLibrary.Issue> = library.issues()

    fun addIssue(issue: NewsstandServer.Issue) = library.add(issue.id)

    fun openReader(issueId: Int) = library.openReader(issueId)

    fun openArticle(issueId: Int, articleId: Int) = library.openArticle(issueId, articleId)

    fun cancelDownload(issueId: Int) = library.cancelDownload(issueId)

    fun download(issueIds: List<Int>) = issueIds.forEach(library::download)

    fun archive(issueIds: List<Int>) = issueIds.forEach(library::archive)

    fun unarchive(issueIds: List<Int>) = issueIds.forEach(library::unarchive)

    fun delete(issueIds: List<Int>) = issueIds.forEach(library::delete)
}
