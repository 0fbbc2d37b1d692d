/*
 * Answers three reader display switches: the article's horizontal gradient, the thank-you page's
 * vertical gradient and page-viewer animation. Each is a boolean resource read through
 * ResourcesRepository on every call.
 */
package app.data.reader

import app.configuration.repository.resources.ResourcesRepository
import com.audiencemedia.app489.R

/** The reader's look, as the app's settings configure it. */
class ReaderConfigRepository(private val resourcesRepository: ResourcesRepository) {
    fun getArticleReaderHorizontalGradientBehaviour() = resourcesRepository.getBoolean(R.bool.reader_article_horizontal_gradient)

    fun getThankYouForReadingVerticalGradientBehavior() = resourcesRepository.getBoolean(R.bool.reader_thank_you_vertical_gradient)

    fun getPageViewerAnimationBehavior() = resourcesRepository.getBoolean(R.bool.reader_page_viewer_animation)
}
