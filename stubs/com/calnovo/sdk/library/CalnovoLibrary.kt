// Stands in for the reader SDK's issue library: keeps the library in memory, fetches issues from the newsstand server stand-in and opens the reader screen.
package com.calnovo.sdk.library

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.calnovo.sdk.presentation.reader.ReaderActivity
import com.calnovo.stubs.newsstand.NewsstandServer

class CalnovoLibrary(private val context: Context) {
    data class Issue(
        val issueId: Int,
        val publicationId: Int,
        val publicationName: String,
        val name: String,
        val downloading: Boolean = false,
        val downloaded: Boolean = false,
        val archived: Boolean = false,
        val bookmarked: Boolean = false
    )

    private val issues = LinkedHashMap<Int, Issue>()
    private val main = Handler(Looper.getMainLooper())

    @Synchronized
    fun issues(): List<Issue> = issues.values.toList()

    /** Puts an issue the user owns into the library. */
    @Synchronized
    fun add(issueId: Int) {
        update(issueId) { it }
    }

    fun openReader(issueId: Int) = open(issueId, null)

    fun openArticle(issueId: Int, articleId: Int) = open(issueId, articleId)

    /** Starts the download; it completes on the main thread unless cancelled first. */
    @Synchronized
    fun download(issueId: Int) {
        if (update(issueId) { if (it.downloaded) it else it.copy(downloading = true) }.downloading) {
            main.post { completeDownload(issueId) }
        }
    }

    @Synchronized
    fun cancelDownload(issueId: Int) {
        issues[issueId]?.let { issues[issueId] = it.copy(downloading = false) }
    }

    /** Removes the issue's downloaded content and bookmarks; the issue stays in the library. */
    @Synchronized
    fun delete(issueId: Int) {
        issues[issueId]?.let { issues[issueId] = it.copy(downloading = false, downloaded = false, bookmarked = false) }
    }

    @Synchronized
    fun archive(issueId: Int) {
        update(issueId) { it.copy(archived = true) }
    }

    @Synchronized
    fun unarchive(issueId: Int) {
        issues[issueId]?.let { issues[issueId] = it.copy(archived = false) }
    }

    /** What the reader screen records when the user bookmarks a page of the issue. */
    @Synchronized
    fun bookmark(issueId: Int) {
        update(issueId) { it.copy(bookmarked = true) }
    }

    @Synchronized
    private fun completeDownload(issueId: Int) {
        val issue = issues[issueId]?.takeIf { it.downloading } ?: return
        val fetched = try { NewsstandServer.issue(issueId) != null } catch (e: java.io.IOException) { false }
        issues[issueId] = issue.copy(downloading = false, downloaded = fetched)
    }

    private fun open(issueId: Int, articleId: Int?) {
        add(issueId)
        context.startActivity(Intent(context, ReaderActivity::class.java).apply {
            putExtra(ReaderActivity.EXTRA_ISSUE_ID, issueId)
            articleId?.let { putExtra(ReaderActivity.EXTRA_ARTICLE_ID, it) }
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    private fun update(issueId: Int, change: (Issue) -> Issue): Issue {
        val issue = issues[issueId] ?: NewsstandServer.issue(issueId)?.let { Issue(it.id, it.publicationId, it.publicationName, it.name) }
            ?: throw IllegalArgumentException("Unknown issue $issueId")
        return change(issue).also { issues[issueId] = it }
    }
}
