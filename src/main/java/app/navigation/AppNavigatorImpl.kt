/*
 * Implements AppNavigator against one Activity: each method builds an explicit or view intent and
 * starts it, either plainly or for a result through start. List-style screens (followed
 * publications, newsstands, libraries, restored purchases) all open the generic PlainListActivity
 * via showList. Server-backed lists are fetched through fromServer, which turns an IOException
 * into a toast and abandons the navigation. URL screens share openUrl, which shows a toast when no
 * app can open the link.
 */
package app.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import app.authentication.view.AuthenticationActivity
import app.magazine.data.region.RegionsRepository
import app.navigation.screens.PlainListActivity
import app.profile.view.LibrarySyncActivity
import app.profile.view.PreferencesActivity
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.common.presentation.profile.view.activity.PaymentSummaryActivity
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.stubs.billing.BillingStore
import com.calnovo.stubs.billing.PaymentFormActivity
import com.calnovo.stubs.newsstand.NewsstandServer
import java.io.IOException

class AppNavigatorImpl(private val activity: Activity) : AppNavigator {

    override fun navigateHome(requestCode: Int) {
        // requestCode -1 starts Home as the root of a fresh task with the back stack cleared; any
        // other code reuses an existing Home on top. Example: navigateHome(-1) gives a new task
        // and startActivity; navigateHome(7) gives clear-top and startActivityForResult with 7.
        val flags = if (requestCode == -1) Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        else Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        start(Intent(activity, HomeActivity::class.java).addFlags(flags), requestCode)
    }

    override fun navigateToHomeAndSelectLibraryTab(requestCode: Int) {
        start(Intent(activity, HomeActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("TAB_MENU_ID_EXTRA", com.calnovo.sdk.R.id.menu_read), requestCode)
    }

    override fun navigateToScreen(title: String, screenName: String) {
        activity.startActivity(Intent(activity, PreferencesActivity::class.java)
            .putExtra(PreferencesActivity.EXTRA_TITLE, title).putExtra(PreferencesActivity.EXTRA_SCREEN, screenName))
    }

    /**
     * A null requestCode falls back to REQUEST_SIGN_IN (1001).
     */
    override fun navigateToSignInForResult(title: String, sourceScreen: String, requestCode: Int?) =
        start(authIntent(AuthenticationActivity.MODE_SIGN_IN, sourceScreen).putExtra(AuthenticationActivity.EXTRA_TITLE, title), requestCode ?: REQUEST_SIGN_IN)

    override fun navigateToSignInFormForResult(sourceScreen: String) =
        start(authIntent(AuthenticationActivity.MODE_SIGN_IN, sourceScreen), REQUEST_SIGN_IN)

    override fun navigateToSignUpForResult(sourceScreen: String) =
        start(authIntent("sign_up", sourceScreen), REQUEST_SIGN_UP)

    override fun navigateToPaymentSummary(sourceScreen: String) {
        activity.startActivity(Intent(activity, PaymentSummaryActivity::class.java)
            .putExtra("EXTRA_PARAM_PAYMENT_SOURCE_SCREEN", sourceScreen))
    }

    override fun navigateToSyncLibrary() {
        activity.startActivity(Intent(activity, LibrarySyncActivity::class.java))
    }

    override fun navigateToTermsOfService(titleRes: Int, url: String) = openUrl(url)

    override fun navigateToPrivacyPolicy(titleRes: Int, url: String) = openUrl(url)

    override fun navigateToCookiesPolicy(titleRes: Int, urlRes: Int) = openUrl(activity.getString(urlRes))

    override fun navigateToCCPA(titleRes: Int, urlRes: Int) = openUrl(activity.getString(urlRes))

    override fun navigateToDoNotSellMyData(titleRes: Int, urlRes: Int) = openUrl(activity.getString(urlRes))

    override fun navigateToExternalUrl(titleRes: Int, urlRes: Int) = openUrl(activity.getString(urlRes))

    override fun navigateToContactUsUrl(titleRes: Int, urlRes: Int, queryParams: String) {
        val url = activity.getString(urlRes)
        // Empty queryParams leave the URL untouched. Otherwise '&' is used when the URL already
        // has a query, and '?' starts a new one. Example: "help?lang=en" with "id=7" gives
        // "help?lang=en&id=7", and "help" gives "help?id=7".
        openUrl(if (queryParams.isEmpty()) url else url + (if ('?' in url) "&" else "?") + queryParams)
    }

    override fun navigateToContactUsEmail(emailRes: Int, chooserTitleRes: Int, subjectRes: Int, errorRes: Int, content: String) {
        val email = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(emailRes)))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(subjectRes))
            .putExtra(Intent.EXTRA_TEXT, content)
        // An ActivityNotFoundException shows the errorRes toast instead of propagating.
        try {
            activity.startActivity(Intent.createChooser(email, activity.getString(chooserTitleRes)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, errorRes, Toast.LENGTH_LONG).show()
        }
    }

    override fun navigateToFollowedList(listType: String, title: String, itemType: String, position: Int, userId: String, followed: Boolean) {
        // The server calls run inside fromServer, so a network failure shows a toast and returns
        // without opening a list.
        val rows = fromServer {
            val own = NewsstandServer.userIssues(userId).map { it.publicationName }.distinct()
            // followed=true lists the distinct publication names of the user's own issues.
            // Otherwise it lists the distinct names of all issues minus those, e.g. all {A, B, C}
            // and own {B} give [A, C].
            if (followed) own else NewsstandServer.issues().map { it.publicationName }.distinct() - own.toSet()
        } ?: return
        showList(title, rows, R.string.nav_followed_list_empty)
    }

    override fun navigateToInternationalStore() {
        val stores = fromServer { NewsstandServer.newsstands() } ?: return
        val rows = stores.map {
            "${RegionsRepository().getCountryIcon(it.localeCode.substringAfter('_', ""), it.localeCode.substringBefore('_'))} ${it.name}".trim()
        }
        // The ids are in the same order as the rows, which PlainListActivity relies on to map a
        // tapped position back to a newsstand.
        showList(activity.getString(R.string.nav_international_store_title), rows, newsstandIds = stores.map { it.id }.toIntArray())
    }

    override fun navigateToThirdPartyLibraries() = showList(activity.getString(R.string.nav_third_party_libraries_title),
        activity.resources.getStringArray(R.array.nav_third_party_libraries).toList())

    override fun navigateToChangePassword() {
        activity.startActivity(Intent(activity, AuthenticationActivity::class.java)
            .putExtra(AuthenticationActivity.EXTRA_MODE, AuthenticationActivity.MODE_CHANGE_PASSWORD)
            .putExtra(AuthenticationActivity.EXTRA_TITLE, activity.getString(R.string.nav_change_password_title)))
    }

    override fun navigateToRestorePurchases() {
        // The user id is read from the application component at call time; an empty result shows
        // the restore-purchases empty text.
        showList(activity.getString(R.string.nav_restore_purchases_title), BillingStore.restorePurchases(session().getUserId()),
            R.string.nav_restore_purchases_empty)
    }

    /**
     * Requires the application to be a CalnovoApplication; any other class makes the cast throw.
     */
    private fun session() = (activity.application as CalnovoApplication).applicationComponent.userManagerRepository()

    /**
     * Only IOException is caught; other exceptions from call propagate to the navigator's caller.
     */
    private fun <T> fromServer(call: () -> T): T? = try {
        call()
    } catch (e: IOException) {
        Toast.makeText(activity, R.string.generic_network_error_message, Toast.LENGTH_LONG).show()
        null
    }

    /**
     * A null newsstandIds extra reads back as null in PlainListActivity, which keeps the screen a
     * plain list that cannot be selected.
     */
    private fun showList(title: String, rows: List<String>, emptyRes: Int = R.string.nav_list_empty, newsstandIds: IntArray? = null) {
        activity.startActivity(Intent(activity, PlainListActivity::class.java)
            .putExtra(PlainListActivity.EXTRA_NEWSSTAND_IDS, newsstandIds)
            .putExtra(PlainListActivity.EXTRA_TITLE, title)
            .putExtra(PlainListActivity.EXTRA_ROWS, rows.toTypedArray())
            .putExtra(PlainListActivity.EXTRA_EMPTY, activity.getString(emptyRes)))
    }

    /**
     * The source screen travels under the literal "SIGN_UP_SOURCESCREEN" key for both sign-in and
     * sign-up modes.
     */
    private fun authIntent(mode: String, sourceScreen: String) = Intent(activity, AuthenticationActivity::class.java)
        .putExtra(AuthenticationActivity.EXTRA_MODE, mode).putExtra("SIGN_UP_SOURCESCREEN", sourceScreen)

    private fun openUrl(url: String) {
        // Starting a view intent throws ActivityNotFoundException when no installed app handles
        // the URL; the toast is shown instead.
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, R.string.unexpected_error, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Negative codes mean no result is wanted; zero and above go through startActivityForResult.
     */
    private fun start(intent: Intent, requestCode: Int) =
        if (requestCode < 0) activity.startActivity(intent) else activity.startActivityForResult(intent, requestCode)

    override fun navigateToPaymentForm(requestCode: Int) {
        activity.startActivityForResult(Intent(activity, PaymentFormActivity::class.java), requestCode)
    }

    companion object {
        /**
         * Both codes are non-negative, so start always requests a result when they are used.
         */
        const val REQUEST_SIGN_IN = 1001
        const val REQUEST_SIGN_UP = 1002
    }
}
