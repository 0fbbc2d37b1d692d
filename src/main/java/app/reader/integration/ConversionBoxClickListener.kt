/*
 * Bridges the reader SDK's conversion-box click callback to ReaderIntegration. Each click first
 * asks for the magazine profile of the article's issue and publication, then records a click-CTA
 * analytics event. The SDK's openReader flag goes unchanged into both calls.
 */
package app.reader.integration

import android.content.Context

import com.audiencemedia.app489.R
import com.calnovo.sdk.CalnovoConfiguration
import com.calnovo.sdk.domain.model.external.ArticleInformation

internal class ConversionBoxClickListener(private val readerIntegration: ReaderIntegration) : CalnovoConfiguration.ConversionBoxListener {
    override fun onConversionBoxClicked(
        context: Context?,
        articleInformation: ArticleInformation,
        openReader: Boolean
    ) {
        readerIntegration.startMagazineProfileFromConvertBox(
            articleInformation.issueId,
            articleInformation.publicationId,
            openReader
        )
        // Runs after the profile launch. featuredArticle comes from the article, and paywall stays
        // false so this path is told apart from the paywall button listener.
        readerIntegration.trackClickCTAArticleReader(
            articleInformation.publicationId,
            articleInformation.issueId,
            articleInformation.id,
            articleInformation.title,
            articleInformation.publicationName,
            readerIntegration.resourcesRepository.getString(R.string.an_screen_article_reader),
            openReader,
            paywall = false,
            featuredArticle = articleInformation.isFeaturedArticle
        )
    }
}
