/*
 * Drives AuthenticationActivity under Robolectric in its sign-up, sign-in and change-password
 * modes, and checks results, inline errors, snackbars, analytics and the saved session. Every test
 * opens the activity through launch. launch first installs a component whose coroutine dispatchers
 * are all Unconfined, so a submission finishes on the calling thread, and then idles the main
 * looper. The form helpers type into fields and click. Assertions then read field errors, snackbar
 * text, the activity result and log lines tagged Analytics. After each test, reset drains the
 * looper and restores both server reachability flags, so one test's outage or snackbar does not
 * leak into the next.
 */
package app.authentication.view

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.configuration.repository.ConfigurationRepository
import app.core.coroutines.CoroutineDispatchers
import app.ui.di.component.ApplicationComponent
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.authentication.view.custom.NNTextInputLayout
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.stubs.account.AccountServer
import com.calnovo.stubs.facebook.FacebookLoginActivity
import com.calnovo.stubs.newsstand.NewsstandServer
import com.google.android.material.R as MaterialR
import kotlinx.coroutines.Dispatchers
import org.junit.After
import java.time.Duration
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AuthenticationActivityTest {
    private val app get() = RuntimeEnvironment.getApplication() as CalnovoApplication
    /**
     * This is a getter, not a stored value, so it always asks the current component, including one
     * installed later by configure.
     */
    private val session get() = app.applicationComponent.userManagerRepository()

    @After
    fun reset() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))   // lets shown snackbars time out
        // Each test starts with both servers reachable, so an offline test cannot fail the one
        // that follows it.
        AccountServer.reachable = true
        NewsstandServer.reachable = true
    }

    /** The app's component with work run in place and the given configuration switches. */
    private fun configure(gigya: Boolean = false, facebook: Boolean = true) {
        // The current component stays as the delegate, so every member not overridden below
        // answers as before.
        val real = app.applicationComponent
        // Kotlin delegation overrides only the two switches; all URLs and other settings still
        // come from the wrapped repository.
        val conf = object : ConfigurationRepository by real.configurationRepository() {
            override fun hasGigya() = gigya
            override fun isFacebookSupported() = facebook
        }
        // Unconfined runs a coroutine at once on the caller until its first suspension, so a
        // click's work has run before idle returns.
        val now = Dispatchers.Unconfined
        // Assigning a new component affects every later lookup through app.applicationComponent,
        // including the session getter and any activity launched afterwards.
        app.applicationComponent = object : ApplicationComponent by real {
            override fun configurationRepository() = conf
            override fun coroutineDispatchers() = CoroutineDispatchers(now, now, now)
        }
    }

    /**
     * The io check installs the default configuration only when no test has configured one yet, so
     * an earlier configure(gigya = true) is not overwritten.
     */
    private fun launch(vararg extras: Pair<String, String>, mode: String = "sign_up"): AuthenticationActivity {
        if (app.applicationComponent.coroutineDispatchers().io != Dispatchers.Unconfined) configure()
        val intent = Intent(app, AuthenticationActivity::class.java).putExtra("EXTRA_MODE", mode).putExtra("SIGN_UP_SOURCESCREEN", "home")
        extras.forEach { intent.putExtra(it.first, it.second) }
        // setup() runs create, start and resume; the trailing idle lets work posted to the main
        // looper finish before the caller asserts.
        return Robolectric.buildActivity(AuthenticationActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * nanoTime keeps each generated address distinct, so repeated sign-ups do not collide on a
     * taken email.
     */
    private fun newEmail() = "new${System.nanoTime()}@example.com"
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    /**
     * Idling after the click means handlers posted to the main looper, such as snackbar display,
     * have run before the caller asserts.
     */
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick().also { idle() }
    /**
     * Returns null when the layout shows no error; the per-field error test compares the untouched
     * fields against this null.
     */
    private fun Activity.error(id: Int) = findViewById<NNTextInputLayout>(id).error?.toString()
    private fun Activity.snackbar() = findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString()
    /**
     * Success means the activity called finish with RESULT_OK; an activity that is still open or
     * was cancelled counts as failure.
     */
    private fun Activity.succeeded() = isFinishing && shadowOf(this).resultCode == Activity.RESULT_OK
    /**
     * Collects every message logged under the Analytics tag; assertions match on an "event <name>"
     * prefix.
     */
    private fun analytics() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    /**
     * confirm defaults to password, so the form is valid unless a test overrides an argument.
     */
    private fun Activity.submit(email: String, password: String = "Secret123", confirm: String = password, first: String = "A", last: String = "B") {
        type(R.id.email_field, email); type(R.id.password_field, password); type(R.id.confirm_password_field, confirm)
        type(R.id.firstName_field, first); type(R.id.lastName_field, last)
        click(R.id.create_account_button)
    }

    private fun Activity.signIn(password: String) {
        type(R.id.auth_sign_in_email, "reader@example.com"); type(R.id.auth_sign_in_password, password)
        click(R.id.auth_sign_in_button)
    }

    @Test
    fun homeEntryTracksAndOpensTheFormsForResult() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Each pass clicks one home button, then checks its event and consumes one
        // started-for-result intent carrying the matching mode.
        for ((button, mode, event) in listOf(Triple(R.id.home_sign_in, "sign_in", R.string.an_click_home_sign_in),
                Triple(R.id.home_sign_up, "sign_up", R.string.an_click_home_sign_up))) {
            home.click(button)
            assertTrue(analytics().any { it.startsWith("event " + home.getString(event)) })
            val started = shadowOf(home).nextStartedActivityForResult.intent
            assertEquals(AuthenticationActivity::class.java.name, started.component?.className)
            assertEquals(mode, started.getStringExtra("EXTRA_MODE"))
        }
    }

    @Test
    fun goodFormCreatesAccountTracksAndFinishesOk() {
        val email = newEmail()
        // launch() with no extras opens sign-up mode; the server sign-in that follows shows that
        // the account was really created with that password.
        val activity = launch().apply { submit(email) }
        assertTrue(activity.succeeded())
        assertEquals(email, AccountServer.signIn(email, "Secret123").email)
        assertEquals(email, session.getEmail())
        // The event must also carry the "home" source screen that launch always passes.
        assertTrue(analytics().any { it.startsWith("event sign_up_done") && "home" in it })
    }

    @Test
    fun takenEmailShowsTheRefusal() {
        val activity = launch().apply { submit("reader@example.com") }
        assertEquals(activity.getString(R.string.email_taken), activity.snackbar())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun eachBadFieldShowsItsOneError() {
        // All five tips are checked after every case, so a submission must set exactly the
        // expected error and leave the other four null.
        val tips = listOf(R.id.email_tip, R.id.firstName_tip, R.id.lastName_tip, R.id.password_tip, R.id.confirm_password_tip)
        val empty = R.string.obligatory_field_cannot_be_empty
        // Each case breaks one field. A lone space in the first name counts as empty, and "short"
        // fails the password rules while the confirmation still matches it by default.
        listOf<Triple<Int, Int, Activity.() -> Unit>>(
            Triple(R.id.email_tip, R.string.authentication_email_incorrect, { submit("not-an-email") }),
            Triple(R.id.firstName_tip, empty, { submit(newEmail(), first = " ") }),
            Triple(R.id.lastName_tip, empty, { submit(newEmail(), last = "") }),
            Triple(R.id.password_tip, R.string.authentication_password_rules_mismatch, { submit(newEmail(), "short") }),
            Triple(R.id.confirm_password_tip, R.string.authentication_password_mismatch, { submit(newEmail(), confirm = "Other1234") })
        ).forEach { (tip, message, act) ->
            val activity = launch("namesFields" to "true").apply(act)
            tips.forEach { assertEquals(if (it == tip) activity.getString(message) else null, activity.error(it)) }
            // Invalid input must never finish the activity.
            assertFalse(activity.isFinishing)
        }
    }

    @Test
    fun offlineShowsNetworkErrorAndRetrySubmitsAgain() {
        val activity = launch()
        // Reachability is turned off only after launch, so only the submission meets the outage.
        AccountServer.reachable = false
        activity.submit(newEmail())
        assertEquals(activity.getString(R.string.generic_network_error_message), activity.snackbar())
        AccountServer.reachable = true
        // The snackbar action submits again; with the server back, the retry completes the
        // sign-up.
        activity.click(MaterialR.id.snackbar_action)
        assertTrue(activity.succeeded())
    }

    @Test
    fun gigyaSignsUpAndShowsItsTakenEmailRefusal() {
        // configure runs before launch, and launch then sees Unconfined io and keeps these
        // switches for both activities.
        configure(gigya = true)
        val email = newEmail()
        assertTrue(launch().apply { submit(email) }.succeeded())
        val again = launch().apply { submit(email) }
        // With the gigya switch on, the refusal is shown as a literal message rather than the
        // email_taken resource used in takenEmailShowsTheRefusal.
        assertEquals("Email already exists", again.snackbar())
        assertFalse(again.isFinishing)
    }

    @Test
    fun legalTextUsesTheAppWordingAndItsLinksOpenAndTrack() {
        val activity = launch()
        val legal = activity.findViewById<TextView>(R.id.terms_of_service_button)
        val appName = activity.getString(R.string.application_name)
        // Both texts are formatted with the application name as their only argument.
        assertEquals(activity.getString(R.string.sign_up_terms_and_conditions_and_cookies, appName), legal.text.toString())
        assertEquals(activity.getString(R.string.sign_up_opt_in, appName), activity.findViewById<TextView>(R.id.checkbox_description).text.toString())
        val conf = app.applicationComponent.configurationRepository()
        // Sorting by start offset puts the URLs in reading order: terms, privacy, cookies.
        val spans = (legal.text as Spanned).let { t -> t.getSpans(0, t.length, ClickableSpan::class.java).sortedBy { t.getSpanStart(it) } }
        // Each onClick must start exactly one activity whose data URI is the link;
        // nextStartedActivity consumes it.
        val urls = spans.map { it.onClick(legal); shadowOf(activity).nextStartedActivity.data.toString() }
        assertEquals(listOf(conf.getTermsOfServiceUrl(), conf.getPrivacyPolicyUrl(), activity.getString(R.string.cookies_url)), urls)
        // Only the terms and privacy links are checked for analytics events.
        listOf("click_terms_and_conditions", "click_privacy_policy").forEach { e -> assertTrue(analytics().any { it.startsWith("event $e") }) }
    }

    @Test
    fun marketingCheckboxStartsInvertedFromTheConsentRule() {
        // With the default newsstand and a reachable server, the opt-out box starts ticked.
        assertTrue(launch().findViewById<CheckBox>(R.id.opt_out_marketing_checkbox).isChecked)
        session.setNewsstandId(2)   // Deutschland requires explicit consent
        assertFalse(launch().findViewById<CheckBox>(R.id.opt_out_marketing_checkbox).isChecked)
        // Returning to id 1 makes the failed lookup the only change in the last case.
        session.setNewsstandId(1)
        NewsstandServer.reachable = false   // a failed lookup counts as requiring consent
        assertFalse(launch().findViewById<CheckBox>(R.id.opt_out_marketing_checkbox).isChecked)
    }

    @Test
    fun argumentsPrefillAndShowFieldsAndTheFormControlsWork() {
        // namesFields reveals the name fields, and account_id fills a field that must stay
        // disabled.
        val activity = launch("email" to "given@example.com", "account_id" to "77", "namesFields" to "true")
        assertEquals("given@example.com", activity.findViewById<EditText>(R.id.email_field).text.toString())
        val accountId = activity.findViewById<EditText>(R.id.accountId_field)
        assertEquals("77", accountId.text.toString())
        assertFalse(accountId.isEnabled)
        listOf(R.id.accountId_tip, R.id.firstName_tip, R.id.lastName_tip).forEach { assertTrue(activity.findViewById<View>(it).isShown) }
        activity.type(R.id.email_field, "")
        // Pressing Done on the confirmation field validates the form, so the cleared email field
        // gets the format error.
        activity.findViewById<EditText>(R.id.confirm_password_field).onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals(activity.getString(R.string.authentication_email_incorrect), activity.error(R.id.email_tip))
        // Closing finishes with RESULT_CANCELED rather than OK.
        activity.click(R.id.close_button)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun facebookOptionSignsUpOrTheOptionsListHides() {
        val activity = launch()
        // The first row of the extra options list starts FacebookLoginActivity for result.
        activity.findViewById<RecyclerView>(R.id.fragment_signup_form_extra_auth_options_rv).getChildAt(0).performClick()
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(FacebookLoginActivity::class.java.name, started.component?.className)
        val email = newEmail()
        // receiveResult delivers the login result as if the started activity had returned; idle
        // then runs the sign-up it triggers.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, Intent().putExtra(FacebookLoginActivity.EXTRA_EMAIL, email))
        idle()
        assertTrue(activity.succeeded())
        assertEquals(email, session.getEmail())
        assertTrue(AccountServer.account(session.getUserId())!!.marketingOptOut)   // the form's box starts ticked here
        // Replacing the component again affects only activities launched after this point.
        configure(facebook = false)
        assertFalse(launch().findViewById<View>(R.id.fragment_signup_form_extra_auth_options_rv).isShown)
    }

    @Test
    fun changePasswordChecksTheNewOneAndTheCurrentOneThenSignInTakesTheNewOne() {
        val email = newEmail()
        // Creates the account directly on AccountServer and marks it signed in, so the
        // change-password screen has a current user without going through the forms.
        session.signIn(AccountServer.signUp(email, "Secret123", null, null, null, false).id, email)
        val activity = launch(mode = "change_password")
        // Fills all three fields, submits, and returns the inline errors of the new and confirm
        // fields, with null where a field has none.
        fun change(current: String, new: String, confirm: String = new): List<CharSequence?> {
            activity.type(R.id.change_password_current, current); activity.type(R.id.change_password_new, new)
            activity.type(R.id.change_password_confirm, confirm); activity.click(R.id.change_password_button)
            return listOf(R.id.change_password_new, R.id.change_password_confirm).map { activity.findViewById<EditText>(it).error }
        }
        // The rule check fails on the new field; confirm equals "short" by default, so it gets no
        // error.
        assertEquals(listOf(activity.getString(R.string.authentication_password_rules_mismatch), null), change("Secret123", "short"))
        assertEquals(listOf(null, activity.getString(R.string.authentication_password_mismatch)), change("Secret123", "Newer123", "Other123"))
        // Both new values pass the local checks, so the server refuses the wrong current password
        // and the refusal appears in a snackbar.
        change("Wrong123", "Newer123")
        assertEquals(activity.getString(R.string.wrong_password), activity.snackbar())
        change("Secret123", "Newer123")
        assertTrue(activity.succeeded())
        assertEquals(activity.getString(R.string.change_password_done), ShadowToast.getTextOfLatestToast())
        assertEquals(email, AccountServer.signIn(email, "Newer123").email)
        // After the change, the old password must be rejected.
        assertThrows(AccountServer.Refusal::class.java) { AccountServer.signIn(email, "Secret123") }
    }

    @Test
    fun signInFormSignsInOrShowsTheRefusal() {
        // A refused sign-in must leave no email in the session.
        val wrong = launch(mode = "sign_in").apply { signIn("nope") }
        assertEquals(wrong.getString(R.string.invalid_credentials), wrong.snackbar())
        assertNull(session.getEmail())
        assertTrue(launch(mode = "sign_in").apply { signIn("Reader123") }.succeeded())
        // 1001 is the reader account's id; other tests sign in with the same id and address.
        assertEquals("1001", session.getUserId())
    }
}
