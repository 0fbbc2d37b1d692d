/*
 * Handles the reader SDK's paywall conversion button by opening the magazine profile for the
 * previewed article's issue and then tracking a click-CTA event.
 */
package app.reader.integration

import android.content.Context

import com.audiencemedia.app489.R
import com.calnovo.sdk.CalnovoConfiguration
import com.calnovo.sdk.domain.model.external.PreviewArticleInformation

internal class PaywallConversionButtonClickListener(private val readerIntegration: ReaderIntegration) : CalnovoConfiguration.PaywallConversionButtonListener {
    override fun onPaywallConversionButtonClicked(context: Context?, previewArticleInformation: PreviewArticleInformation) {
        // openReader is fixed at false, so the profile intent never carries the open-reader extra.
        readerIntegration.startMagazineProfileFromConvertBox(
            previewArticleInformation.issueId,
            previewArticleInformation.publicationId,
            false
        )
        // Fixed flags mark the event as a paywall click that goes to the issue profile and is
        // never a featured article.
        readerIntegration.trackClickCTAArticleReader(
            previewArticleInformation.publicationId,
            previewArticleInformation.issueId,
            previewArticleInformation.id,
            previewArticleInformation.title,
            previewArticleInformation.publicationName,
            readerIntegration.resourcesRepository.getString(R.string.an_screen_article_reader),
            openReader = false,
            paywall = true,
            featuredArticle = false
        )
    }
}
