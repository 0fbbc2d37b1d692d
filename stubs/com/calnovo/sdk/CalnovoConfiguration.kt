// Stands in for the reader SDK's configuration and its builder.
package com.calnovo.sdk

import android.content.Context
import com.calnovo.sdk.domain.model.external.ArticleInformation
import com.calnovo.sdk.domain.model.external.PreviewArticleInformation

class CalnovoConfiguration(
    val exitCallback: (() -> Unit)?,
    val conversionBoxListener: ConversionBoxListener?,
    val paywallConversionButtonListener: PaywallConversionButtonListener?,
    val shareListener: ShareListener?,
    val trackers: List<Tracker>,
    val trackerNames: List<String>,
    val articleReaderHorizontalGradient: Boolean,
    val thankYouForReadingVerticalGradient: Boolean,
    val pageViewerAnimation: Boolean,
    val translucentStatusBarForCalnovoLogin: Boolean,
    val translucentStatusBarForOtherLogins: Boolean
) {
    interface ConversionBoxListener {
        fun onConversionBoxClicked(context: Context?, articleInformation: ArticleInformation, openReader: Boolean)
    }

    interface PaywallConversionButtonListener {
        fun onPaywallConversionButtonClicked(context: Context?, previewArticleInformation: PreviewArticleInformation)
    }

    interface ShareListener {
        fun onShareArticle(context: Context?, articleInformation: ArticleInformation)
    }

    interface Tracker {
        fun trackEvent(name: String, params: Map<String, String?>)
    }

    class Builder {
        private var exitCallback: (() -> Unit)? = null
        private var conversionBoxListener: ConversionBoxListener? = null
        private var paywallListener: PaywallConversionButtonListener? = null
        private var shareListener: ShareListener? = null
        private val trackers = mutableListOf<Tracker>()
        private val trackerNames = mutableListOf<String>()
        private var horizontalGradient = false
        private var verticalGradient = false
        private var pageAnimation = false
        private var translucentCalnovoLogin = false
        private var translucentOtherLogins = false

        fun setExitCalnovoReaderCallback(callback: () -> Unit) = apply { exitCallback = callback }
        fun setConversionBoxListener(listener: ConversionBoxListener) = apply { conversionBoxListener = listener }
        fun setPaywallConversionButtonListener(listener: PaywallConversionButtonListener) = apply { paywallListener = listener }
        fun setShareArticleListener(listener: ShareListener?) = apply { shareListener = listener }
        fun setArticleReaderHorizontalGradientBehaviour(enabled: Boolean) = apply { horizontalGradient = enabled }
        fun setThankYouForReadingVerticalGradientBehavior(enabled: Boolean) = apply { verticalGradient = enabled }
        fun setPageViewerAnimationBehavior(enabled: Boolean) = apply { pageAnimation = enabled }
        fun setTranslucidStatusBarForCalnovoLoginActivity(enabled: Boolean) = apply { translucentCalnovoLogin = enabled }
        fun setTranslucidStatusBarForOtherLoginActivities(enabled: Boolean) = apply { translucentOtherLogins = enabled }
        fun addTrackerList(names: List<String>) = apply { trackerNames += names }
        fun addTracker(tracker: Tracker) = apply { trackers += tracker }

        fun build() = CalnovoConfiguration(
            exitCallback, conversionBoxListener, paywallListener, shareListener, trackers.toList(), trackerNames.toList(),
            horizontalGradient, verticalGradient, pageAnimation, translucentCalnovoLogin, translucentOtherLogins
        )
    }
}
