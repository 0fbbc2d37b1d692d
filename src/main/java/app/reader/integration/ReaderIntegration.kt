/*
 * Connects the app's repositories to the reader SDK and exposes the result through ReaderApi. A
 * lazily made CalnovoConfiguration.Builder gathers the exit callback, click listeners, gradient
 * and animation settings, trackers and the share listener. initializeReader builds it, passes it
 * with API credentials to CalnovoPro.initialize, then sets the engine's download intents. The two
 * click listener classes call back into startMagazineProfileFromConvertBox and
 * trackClickCTAArticleReader, which is why those are internal. setThankYouCallbackAction also goes
 * through CalnovoPro.sdk(), so it belongs after initializeReader.
 */
package app.reader.integration

import android.content.Intent

import com.audiencemedia.app489.R
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import com.calnovo.sdk.CalnovoApiConfiguration
import com.calnovo.sdk.CalnovoConfiguration
import com.calnovo.sdk.CalnovoPro
import com.calnovo.sdk.CalnovoProPreferences

import com.calnovo.analytics.core.tracker.AnalyticsTracker
import analytics.tracker.ReaderAnalyticsTracker
import app.data.reader.ReaderConfigRepository
import com.newsstand.baseapplication.common.domain.repository.sharing.SharingRepository
import app.ui.application.AppContextHolder
import com.newsstand.baseapplication.common.presentation.issue.model.IssueViewData
import app.reader.api.ReaderApi
import com.newsstand.core.util.text.ConfigStrings
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.domain.repository.user.UserManagerRepository

class ReaderIntegration(
    internal val application: AppContextHolder,
    private val userManagerRepository: UserManagerRepository,
    internal val readerConfigurationRepository: ReaderConfigRepository,
    internal val configurationRepository: ConfigurationRepository,
    internal val resourcesRepository: ResourcesRepository,
    private val sharingRepository: SharingRepository,
    private val firebaseNaturalLanguage: FirebaseNaturalLanguage? = null
) : ReaderApi {

    /**
     * Made once on first access and then shared. addAnalyticTracker adds to this same builder and
     * initializeReader calls build() on it, so trackers added earlier are on the builder when
     * build() runs.
     */
    val readerConfiguration: CalnovoConfiguration.Builder by lazy {
        CalnovoConfiguration.Builder()
            .setExitCalnovoReaderCallback { application.finish() }
            .setConversionBoxListener(
                buildConversionBoxListener()
            )
            .setPaywallConversionButtonListener(
                buildPaywallConversionButtonListener()
            )
            .setArticleReaderHorizontalGradientBehaviour(
                readerConfigurationRepository.getArticleReaderHorizontalGradientBehaviour()
            )
            .setThankYouForReadingVerticalGradientBehavior(
                readerConfigurationRepository.getThankYouForReadingVerticalGradientBehavior()
            )
            .setPageViewerAnimationBehavior(
                readerConfigurationRepository.getPageViewerAnimationBehavior()
            )
            .addTrackerList(
                configurationRepository.getReaderTracking()
            )
            .setTranslucidStatusBarForCalnovoLoginActivity(
                resourcesRepository.getBoolean(R.bool.translucent_status_bar_for_calnovo_login)
            )
            .setTranslucidStatusBarForOtherLoginActivities(
                resourcesRepository.getBoolean(R.bool.translucent_status_bar_for_other_login_screens)
            )
            .setShareArticleListener(
                getShareArticleListener()
            )
    }

    /**
     * Opens HomeActivity with the read menu item id as TAB_MENU_ID_EXTRA. A new Intent is made on
     * each call, so each download state gets its own instance.
     */
    private fun getLibraryIntent(): Intent =
        Intent(application, HomeActivity::class.java).apply {
            putExtra("TAB_MENU_ID_EXTRA", com.calnovo.sdk.R.id.menu_read)
        }

    /**
     * Plain profile intent with no issue extra. It is used only for the paused-on-mobile-data
     * download state.
     */
    private fun getProfileIntent(): Intent =
        Intent(application, MagazineProfileActivity::class.java)

    /**
     * Returns null when hasBranchIo() is false, which leaves the builder with a null share
     * listener.
     */
    internal fun getShareArticleListener(): CalnovoConfiguration.ShareListener? {
        return if (configurationRepository.hasBranchIo()) {
            sharingRepository.getBranchShareArticleListener()
        } else {
            null
        }
    }

    /**
     * Client id and secret go through ConfigStrings.requireString. The newsstand id is read from
     * the user manager on each call, which happens once per initializeReader.
     */
    private fun getCalnovoApiConfiguration(): CalnovoApiConfiguration =
        CalnovoApiConfiguration(
            ConfigStrings.requireString(resourcesRepository.getString(R.string.zenith_client_id)),
            ConfigStrings.requireString(resourcesRepository.getString(R.string.zenith_client_secret)),
            userManagerRepository.getNewsstandId(),
            resourcesRepository.getInt(R.integer.zenith_application_id),
            resourcesRepository.getInt(R.integer.zenith_project_id),
            resourcesRepository.getString(R.string.zenith_host)
        )

    /**
     * Both listeners hold this instance, so clicks route back into
     * startMagazineProfileFromConvertBox and trackClickCTAArticleReader.
     */
    private fun buildConversionBoxListener() =
        ConversionBoxClickListener(
            this
        )

    private fun buildPaywallConversionButtonListener() =
        PaywallConversionButtonClickListener(
            this
        )

    internal fun startMagazineProfileFromConvertBox(issueId: Int, publicationId: Int, openReader: Boolean) {
        val intent = Intent(application, MagazineProfileActivity::class.java).apply {
            // Only the issue and publication ids are set; the other three IssueViewData fields are
            // null.
            putExtra("EXTRA_ISSUE_VIEW", IssueViewData(issueId, publicationId, null, null, null))
            // A false openReader leaves the extra absent rather than storing false.
            if (openReader) {
                putExtra("EXTRA_OPEN_READER", true)
            }
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        application.startActivity(intent)
    }

    internal fun trackClickCTAArticleReader(
        publicationId: Int,
        issueId: Int,
        articleId: Int,
        articleName: String?,
        publicationName: String?,
        sourceScreen: String,
        openReader: Boolean,
        paywall: Boolean,
        featuredArticle: Boolean
    ) {
        // Keys are analytics parameter names read from string resources. Article and publication
        // names may be null and are stored as null values, which HashMap allows.
        val attributes = HashMap<String, String?>()
            .apply {
                put(resourcesRepository.getString(R.string.an_param_publication_id), publicationId.toString())
                put(resourcesRepository.getString(R.string.an_param_issue_id), issueId.toString())
                put(resourcesRepository.getString(R.string.an_param_article_id), articleId.toString())
                put(resourcesRepository.getString(R.string.an_param_article_name), articleName)
                put(resourcesRepository.getString(com.calnovo.sdk.R.string.an_param_publication_name), publicationName)
                put(resourcesRepository.getString(R.string.an_param_source_screen), sourceScreen)
                // The destination screen follows openReader: true gives the issue reader screen
                // name and false the issue profile screen name. This matches what
                // startMagazineProfileFromConvertBox asks the profile to do.
                if (openReader) {
                    put(resourcesRepository.getString(R.string.an_param_dest_screen), resourcesRepository.getString(R.string.an_screen_issue_reader))
                } else {
                    put(resourcesRepository.getString(R.string.an_param_dest_screen), resourcesRepository.getString(R.string.an_screen_issue_profile))
                }
                // Booleans are stored as "true" or "false" text, just as the ids are stored as
                // decimal strings.
                put(resourcesRepository.getString(R.string.an_param_paywall), paywall.toString())
                put(resourcesRepository.getString(R.string.an_param_featured_article), featuredArticle.toString())
            }

        AnalyticsTracker.AnalyticsEvents.track(resourcesRepository.getString(R.string.an_click_cta), attributes)
    }

    override fun addAnalyticTracker(tracker: ReaderAnalyticsTracker) {
        // Goes into the shared lazy builder and creates it on first use.
        readerConfiguration.addTracker(tracker)
    }

    /**
     * CalnovoPro.sdk() is only used after initialize, which receives the shared builder's build().
     */
    override fun initializeReader() {
        CalnovoPro.initialize(
            application,
            getCalnovoApiConfiguration(),
            readerConfiguration.build(),
            firebaseNaturalLanguage
        )

        // Read after initialize. Four download states lead back to the library tab, while a
        // download paused on mobile data opens the profile.
        with(CalnovoPro.sdk().engine) {
            downloadCompletedPendingIntent = getLibraryIntent()
            downloadErrorPendingIntent = getLibraryIntent()
            downloadProgressPendingIntent = getLibraryIntent()
            downloadPausedMobileDataPendingIntent = getProfileIntent()
            downloadPausedNoInternetPendingIntent = getLibraryIntent()
        }
    }

    override fun setThankYouCallbackAction(action: (CalnovoProPreferences.IssueViewIdentifier) -> Unit) {
        with(CalnovoPro.sdk().preferences) {
            // The action label and success message are string resource ids, and the caller's
            // lambda is wrapped in ThankYouAction.
            setThankYouForReadingButtonAction(
                R.string.archive_this_issue,
                ThankYouAction(
                    action
                ),
                R.string.archived_successfully
            )
        }
    }
}
