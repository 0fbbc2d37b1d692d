/*
 * Builds share text and a URL from string resources and sends both through one ACTION_SEND
 * chooser. Issue links use the publication and issue ids; article links come from a reader SDK
 * share listener and add the article id.
 */
package com.newsstand.baseapplication.common.domain.repository.sharing

import android.content.Context
import android.content.Intent
import com.audiencemedia.app489.R
import com.calnovo.sdk.CalnovoConfiguration
import com.calnovo.sdk.domain.model.external.ArticleInformation
import com.newsstand.baseapplication.common.domain.model.MagazineLink

/** Shares issue and article links through the system share sheet. */
class SharingRepository(private val context: Context) {
    fun shareMagazineLink(link: MagazineLink) =
        share(
            context.getString(R.string.share_issue_text, link.issueName, link.publicationName),
            context.getString(R.string.share_issue_url, link.publicationId, link.issueId)
        )

    fun getBranchShareArticleListener(): CalnovoConfiguration.ShareListener = object : CalnovoConfiguration.ShareListener {
        // The callback's own context is ignored; the repository's context builds the URL and
        // starts the chooser.
        override fun onShareArticle(context: Context?, articleInformation: ArticleInformation) = with(articleInformation) {
            share(
                title.orEmpty(),
                this@SharingRepository.context.getString(R.string.share_article_url, publicationId, issueId, id)
            )
        }
    }

    private fun share(text: String, url: String) {
        // Text and URL are joined by a space and trimmed, so an article with no title shares just
        // the URL.
        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "$text $url".trim())
        // NEW_TASK is required when the context is not an activity, as with an application
        // context.
        context.startActivity(
            Intent.createChooser(send, context.getString(R.string.share_chooser_title)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
