/*
 * Issue profile screen built from an IssueViewData intent extra. It shows the title, wires the
 * read, share, buy, subscribe and cancel-download buttons, and fills the table of contents and the
 * recommendations from two background loads. All async work runs in one main-dispatcher scope that
 * is cancelled in onDestroy; load moves each fetch to the io dispatcher and delivers the result or
 * an error message back on main. Titles start from the extra and are filled from the table of
 * contents when the extra lacked an issue name. Tapping a recommendation opens another instance of
 * this screen for that issue.
 */
package com.calnovo.baseapplication.common.presentation.issue.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.common.domain.exception.CalnovoErrorType
import com.calnovo.common.domain.exception.CalnovoException
import com.calnovo.stubs.billing.BillingStore
import com.newsstand.baseapplication.common.data.network.model.dto.RecommendationDto
import com.newsstand.baseapplication.common.domain.model.IssueTocInformation
import com.newsstand.baseapplication.common.presentation.issue.model.IssueViewData
import com.newsstand.baseapplication.common.presentation.issue.purchase.PurchaseMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The issue profile: read, share, buy or subscribe, the table of contents and recommendations. */
class MagazineProfileActivity : AppCompatActivity() {
    private val component by lazy { (application as CalnovoApplication).applicationComponent }
    private val interactor by lazy { component.magazineProfileInteractor() }
    private val dispatchers by lazy { component.coroutineDispatchers() }
    /**
     * SupervisorJob so that one failed child does not cancel the other loads; main dispatcher so
     * that results can touch views directly.
     */
    private val scope by lazy { CoroutineScope(SupervisorJob() + dispatchers.main) }
    private lateinit var issue: IssueViewData
    /**
     * Names shown in the title. They stay empty until showTitle runs and are read by tracking and
     * sharing.
     */
    private var issueName = ""
    private var publicationName = ""
    private val profileScreen by lazy { getString(R.string.an_screen_issue_profile) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine_profile)
        // Callers must supply this extra; without it the cast throws and the screen fails to open.
        issue = intent.getSerializableExtra(EXTRA_ISSUE_VIEW) as IssueViewData
        showTitle(issue.issueName.orEmpty(), issue.publicationName.orEmpty())
        // Runs after showTitle, so publicationName already holds the extra's value.
        interactor.trackOpenIssueProfileEvent(issue.issueId, issue.publicationId, publicationName, issue.sourceScreen.orEmpty())
        onClick(R.id.magazine_profile_read) { read(isCheckout = false) }
        // Share is shown only when hasBranchIo is true; its listener is set either way.
        findViewById<View>(R.id.magazine_profile_share).visibility =
            if (component.configurationRepository().hasBranchIo()) View.VISIBLE else View.GONE
        onClick(R.id.magazine_profile_share) { interactor.shareMagazine(issue.issueId, issueName, issue.publicationId, publicationName) }
        // Product ids are built from the ids: issue 42 buys issue_42, and publication 7 subscribes
        // to subscription_7.
        onClick(R.id.magazine_profile_buy) { purchase(PurchaseMode.SINGLE_ISSUE, SINGLE_ISSUE_PRODUCT, "issue_${issue.issueId}") }
        onClick(R.id.magazine_profile_subscribe) { purchase(PurchaseMode.SUBSCRIPTION, TIME_SUBSCRIPTION_PRODUCT, "subscription_${issue.publicationId}") }
        onClick(R.id.magazine_profile_cancel_download) { interactor.cancelDownload(issue.issueId) }
        // A caller can ask to open the reader right away, before the contents have loaded.
        if (intent.getBooleanExtra(EXTRA_OPEN_READER, false)) read(isCheckout = false)
        // Both loads run in parallel, and a null result leaves its section hidden.
        load({ interactor.getIssueTocInformationList(issue.issueId) }) { it?.let(::showToc) }
        load({ interactor.getRecommendations(issue.publicationId) }) { it?.let(::showRecommendations) }
    }

    override fun onDestroy() {
        // Cancelling stops pending loads and opens from delivering after the screen is destroyed.
        scope.cancel()
        super.onDestroy()
    }

    private fun showTitle(issue: String, publication: String) {
        issueName = issue
        publicationName = publication
        // Publication comes first and empty parts are dropped: issue 12 of Weekly shows Weekly ·
        // 12, and an empty issue name shows just Weekly.
        findViewById<TextView>(R.id.magazine_profile_title).text = listOf(publication, issue).filter { it.isNotEmpty() }.joinToString(" · ")
    }

    private fun read(isCheckout: Boolean) {
        // Opening the reader runs in the screen scope, so it is cancelled with the screen.
        scope.launch { interactor.openReader(issue.issueId, issue.publicationId, isCheckout) }
    }

    /** The store is asked after the click is tracked; a completed purchase opens the issue. */
    private fun purchase(mode: PurchaseMode, productType: Int, productId: String) {
        interactor.trackClickPurchase(issue.issueId, issue.publicationId, productType, publicationName, null, "", mode, null, profileScreen)
        // BillingStore.purchase answers synchronously. A completed purchase opens the reader in
        // checkout mode, and anything else shows the not-completed message.
        if (BillingStore.purchase(productId)) read(isCheckout = true) else showMessage(getString(R.string.magazine_profile_purchase_not_completed))
    }

    private fun showToc(toc: IssueTocInformation) {
        // The table of contents fills in names that the extra did not carry.
        if (issueName.isEmpty()) showTitle(toc.issueName, toc.publicationName)
        findViewById<View>(R.id.magazine_profile_contents_title).visibility = View.VISIBLE
        val listName = getString(R.string.magazine_profile_toc_list_name)
        // Rows read section · title. A tap tracks the card with its position and article id, then
        // opens that article.
        addRows(R.id.magazine_profile_toc, toc.articles.map { "${it.section} · ${it.title}" }) { position ->
            val article = toc.articles[position]
            interactor.trackClickIssueProfileCard(issue.publicationId, issue.issueId, position, listName, profileScreen, article.id)
            scope.launch { interactor.openArticle(issue.issueId, article.id) }
        }
    }

    private fun showRecommendations(recommendations: List<RecommendationDto>) {
        // An empty list shows nothing and tracks no impression.
        if (recommendations.isEmpty()) return
        findViewById<View>(R.id.magazine_profile_recommended_title).visibility = View.VISIBLE
        val listName = getString(R.string.magazine_profile_recommended_list_name)
        // The source screen is this profile, so the next profile reports where it was opened from.
        val issues = recommendations.map { IssueViewData(it.issueId, it.publicationId, it.issueName, it.publicationName, profileScreen) }
        addRows(R.id.magazine_profile_recommendations, recommendations.map { "${it.publicationName} · ${it.issueName}" }) { position ->
            val recommended = issues[position]
            interactor.trackClickIssueProfileCard(recommended.publicationId, recommended.issueId, position, listName, profileScreen, null)
            startActivity(Intent(this, MagazineProfileActivity::class.java).putExtra(EXTRA_ISSUE_VIEW, recommended))
        }
        // The impression is tracked once, after the rows exist.
        interactor.trackShowRecommendActionEventYusp(issues)
    }

    private fun addRows(listId: Int, texts: List<String>, onRowClick: (Int) -> Unit) {
        val list = findViewById<LinearLayout>(listId)
        // Row positions equal list indexes, so callers index their own lists with them. Rows are
        // appended, never replaced.
        texts.forEachIndexed { position, text ->
            list.addView(TextView(this).apply {
                this.text = text
                setPadding(0, 16, 0, 16)
                setOnClickListener { onRowClick(position) }
            })
        }
    }

    private fun <T> load(task: suspend () -> T, onLoaded: (T) -> Unit) {
        scope.launch {
            // The task runs on io and onLoaded runs on the scope's main dispatcher. NetworkError
            // is caught before its superclass CalnovoException, or the network message would never
            // show; other throwables are not caught here.
            try {
                onLoaded(withContext(dispatchers.io) { task() })
            } catch (e: CalnovoErrorType.NetworkError) {
                showMessage(getString(R.string.generic_network_error_message))
            } catch (e: CalnovoException) {
                showMessage(getString(R.string.unexpected_error))
            }
        }
    }

    private fun showMessage(message: String) {
        // One shared message view, so a later message replaces an earlier one.
        findViewById<TextView>(R.id.magazine_profile_message).apply {
            text = message
            visibility = View.VISIBLE
        }
    }

    private fun onClick(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    companion object {
        const val EXTRA_ISSUE_VIEW = "EXTRA_ISSUE_VIEW"
        const val EXTRA_OPEN_READER = "EXTRA_OPEN_READER"
        /**
         * Product type codes passed to purchase tracking.
         */
        private const val SINGLE_ISSUE_PRODUCT = 1
        private const val TIME_SUBSCRIPTION_PRODUCT = 3
    }
}
