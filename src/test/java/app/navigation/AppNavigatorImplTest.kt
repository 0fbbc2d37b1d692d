/*
 * Checks the intents AppNavigatorImpl starts from a plain Robolectric activity: each target's
 * request code, extras and flags, and what is shown when nothing can be started. Every navigate
 * call is read back through the activity's shadow, whose next-started queues hand out one recorded
 * intent per call. Chooser, list-screen and toast assertions cover the fallbacks, and reset
 * restores NewsstandServer reachability after the offline case.
 */
package app.navigation

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import android.widget.TextView
import app.authentication.view.AuthenticationActivity
import app.navigation.screens.PlainListActivity
import com.audiencemedia.app489.R
import com.calnovo.stubs.newsstand.NewsstandServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppNavigatorImplTest {
    /**
     * JUnit creates a new test instance per test, so each test gets its own activity, navigator
     * and shadow.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val navigator = AppNavigatorImpl(activity)
    private val shadow = shadowOf(activity)

    @After
    fun reset() {
        NewsstandServer.reachable = true
    }

    @Test
    fun signInStartsAuthenticationForTheGivenOrDefaultRequestCode() {
        // An explicit request code passes through unchanged, together with the mode, source screen
        // and title extras.
        navigator.navigateToSignInForResult("Start reading", "settings", 1009)
        val given = shadow.nextStartedActivityForResult
        assertEquals(1009, given.requestCode)
        assertEquals(AuthenticationActivity::class.java.name, given.intent.component!!.className)
        assertEquals("sign_in", given.intent.getStringExtra("EXTRA_MODE"))
        assertEquals("settings", given.intent.getStringExtra("SIGN_UP_SOURCESCREEN"))
        assertEquals("Start reading", given.intent.getStringExtra("EXTRA_TITLE"))

        // Without a code, the sign-in request falls back to REQUEST_SIGN_IN.
        navigator.navigateToSignInForResult("Start reading", "settings")
        assertEquals(AppNavigatorImpl.REQUEST_SIGN_IN, shadow.nextStartedActivityForResult.requestCode)

        navigator.navigateToSignUpForResult("home")
        val signUp = shadow.nextStartedActivityForResult
        assertEquals(AppNavigatorImpl.REQUEST_SIGN_UP, signUp.requestCode)
        assertEquals("sign_up", signUp.intent.getStringExtra("EXTRA_MODE"))
    }

    @Test
    fun homeWithoutRequestCodeClearsTheTask() {
        // With -1 the request code is passed through as -1. The intent must then both start a new
        // task and clear the old one, so both flag bits are masked out and compared.
        navigator.navigateHome(-1)
        val started = shadow.nextStartedActivityForResult
        assertEquals(-1, started.requestCode)
        val home = started.intent
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK,
            home.flags and (Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }

    @Test
    fun contactUsEmailOpensAChooserOrToldTheErrorWhenNoAppSends() {
        // The email intent comes wrapped in a chooser whose title is the send_email_dialog string.
        navigator.navigateToContactUsEmail(R.string.contact_us_email, R.string.send_email_dialog,
            R.string.application_name, R.string.unexpected_error, "device info")
        val chooser = shadow.nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(activity.getString(R.string.send_email_dialog), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        @Suppress("DEPRECATION")
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SENDTO, email.action)
        // The recipient is given as a mailto URI, and the device info becomes the body text.
        assertEquals("mailto:" + activity.getString(R.string.contact_us_email), email.dataString)
        assertEquals("device info", email.getStringExtra(Intent.EXTRA_TEXT))

        // checkActivities(true) makes starting an intent that no activity resolves fail, which
        // sends the navigator to its error toast.
        shadowOf(activity.application).checkActivities(true)
        navigator.navigateToContactUsEmail(R.string.contact_us_email, R.string.send_email_dialog,
            R.string.application_name, R.string.unexpected_error, "device info")
        assertEquals(activity.getString(R.string.unexpected_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun restorePurchasesShowsTheBillingStoresEmptyAnswer() {
        navigator.navigateToRestorePurchases()
        val intent = shadow.nextStartedActivity
        // The rows extra is empty, so the list screen must show its empty message.
        assertEquals(0, intent.getStringArrayExtra(PlainListActivity.EXTRA_ROWS)!!.size)
        val screen = Robolectric.buildActivity(PlainListActivity::class.java, intent).setup().get()
        val root = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        // Only visible direct TextView children of the root are collected; the title must come
        // first and the empty message second.
        val shown = (0 until root.childCount).map { root.getChildAt(it) }.filter { it is TextView && it.isShown }
        assertEquals(listOf(activity.getString(R.string.nav_restore_purchases_title), activity.getString(R.string.nav_restore_purchases_empty)),
            shown.map { (it as TextView).text.toString() })
    }

    @Test
    fun followedListListsTheUsersPublicationsOrToastsWhenOffline() {
        navigator.navigateToFollowedList("followed_publications", "Favorites", "issue", 0, "1001", true)
        val rows = shadow.nextStartedActivity.getStringArrayExtra(PlainListActivity.EXTRA_ROWS)!!.toList()
        // The rows are the titles of the publications user 1001 follows, in this order.
        assertEquals(listOf("City Gardens", "Weekend Cook"), rows)

        NewsstandServer.reachable = false
        navigator.navigateToFollowedList("followed_publications", "Favorites", "issue", 0, "1001", true)
        // When offline, nothing is started and a network error toast is shown instead.
        assertNull(shadow.nextStartedActivity)
        assertEquals(activity.getString(R.string.generic_network_error_message), ShadowToast.getTextOfLatestToast())
    }
}
