/*
 * Drives the preferences screens of PreferencesActivity under Robolectric. Each test opens the
 * activity, optionally for one PreferencesScreen passed by enum name in EXTRA_SCREEN, and waits
 * until rows are in the preferences list. It then clicks rows, switches and popup menus and checks
 * the intents started, the values stored and the snackbar text. Rows are found by their visible
 * title, so the helpers depend on the row layout's title, switch and description views. Stored
 * choices are read back by opening a fresh activity. Sign-in state lives in the user repository,
 * and AccountServer reachability is restored after every test.
 */
package app.profile.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import app.authentication.view.AuthenticationActivity
import app.magazine.data.region.RegionsRepository
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.screens.PlainListActivity
import app.profile.view.screen.PreferencesScreen
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.home.view.activity.HomeActivity
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.calnovo.stubs.account.AccountServer
import com.google.android.material.R as MaterialR
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/**
 * Polls up to 300 times, draining the main looper before each check and sleeping 10 ms after a
 * null result. Work posted to the main thread or finishing elsewhere therefore gets about three
 * seconds of sleep to show up. The first non-null result leaves through the non-local return out
 * of repeat. Running out of attempts throws AssertionError.
 */
fun <T> eventually(check: () -> T?): T {
    repeat(300) {
        shadowOf(Looper.getMainLooper()).idle()
        check()?.let { return it }
        Thread.sleep(10)
    }
    throw AssertionError("timed out")
}

fun Activity.tap(id: Int) = findViewById<View>(id).performClick()

/**
 * The safe calls turn a missing snackbar into null, so eventually keeps polling until one is shown
 * and then returns its text.
 */
fun Activity.snackbarText() = eventually { findViewById<TextView>(MaterialR.id.snackbar_text)?.text?.toString() }

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    private val app = RuntimeEnvironment.getApplication() as CalnovoApplication
    /**
     * Signing in through this repository changes what later-opened screens list, as the signed-in
     * tests show.
     */
    private val user = app.applicationComponent.userManagerRepository()

    private fun signIn() = user.signIn("1001", "reader@example.com")

    /**
     * Tests that make AccountServer unreachable would otherwise carry that flag into later tests.
     */
    @After
    fun reset() { AccountServer.reachable = true }

    /**
     * A null screen sends a null extra, which opens the default profile list. Waiting in rows
     * before returning lets callers look rows up at once.
     */
    private fun open(screen: PreferencesScreen? = null): Activity =
        Robolectric.buildActivity(PreferencesActivity::class.java, Intent(app, PreferencesActivity::class.java)
            .putExtra("EXTRA_SCREEN", screen?.name)).setup().get().also { rows(it) }

    /**
     * Takes the list's direct children in order; title() below assumes every child is a row with a
     * title view.
     */
    private fun rowViews(a: Activity) = a.findViewById<LinearLayout>(R.id.preferences_list).let { l -> (0 until l.childCount).map(l::getChildAt) }

    private fun View.title() = findViewById<TextView>(R.id.preferences_row_title).text.toString()

    /**
     * takeIf turns an empty list into null, so eventually keeps waiting until rows have been
     * added.
     */
    private fun rows(a: Activity) = eventually { rowViews(a).map { it.title() }.takeIf { it.isNotEmpty() } }

    /**
     * first throws when no row has that title, which fails the test at the lookup.
     */
    private fun row(a: Activity, title: String) = rowViews(a).first { it.title() == title }

    private fun switch(a: Activity, title: String) = row(a, title).findViewById<SwitchCompat>(R.id.preferences_row_switch)

    /**
     * Clicks the row to open its popup, then, if id is given, dispatches that item to the popup's
     * click listener. It returns the single checked item, and single fails if none or several are
     * checked. The checked state is the one the popup was built with, not the pick just made.
     * Picking delete_download_week on a fresh popup still returns delete_download_never, and only
     * the next activity's popup shows week.
     */
    private fun pickMode(a: Activity, title: String, id: Int? = null): Int {
        row(a, title).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        id?.let { shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(it)) }
        return (0 until popup.menu.size()).map(popup.menu::getItem).single { it.isChecked }.itemId
    }

    /**
     * Each call pops one started intent, so two expected starts need two calls.
     */
    private fun started(a: Activity) = eventually { shadowOf(a).nextStartedActivity }

    /**
     * Reads the for-result start, then also pops the same launch from the plain started queue, so
     * a later started(a) sees only newer starts.
     */
    private fun forResult(a: Activity) = shadowOf(a).nextStartedActivityForResult.also { started(a) }

    /**
     * The expected title is built from the repository's US/en icon, so it follows whatever that
     * method returns.
     */
    private val store = RegionsRepository().getCountryIcon("US", "en") + " Store"

    @Test
    fun profileSignedOutOffersSignInAndPreferences() {
        val a = open()
        assertEquals(listOf("Sign in", "Support", "About", store), rows(a))
        row(a, "Sign in").performClick()
        assertEquals(AuthenticationActivity::class.java.name, forResult(a).intent.component!!.className)
        a.tap(R.id.preferences_open_preferences)
        assertEquals("PREFERENCES", started(a).getStringExtra("EXTRA_SCREEN"))
    }

    @Test
    fun profileSignedInShowsAccountPaymentAndFavorites() {
        signIn()
        val a = open()
        // Signing in before opening replaces Sign in with the account rows and adds Payment
        // information and Favorites; the shared rows keep their order.
        assertEquals(listOf("Account", "Payment information", "Favorites", "Support", "About", store), rows(a))
        row(a, "Account").performClick()
        assertEquals("ACCOUNT", started(a).getStringExtra("EXTRA_SCREEN"))
    }

    @Test
    fun storeRowListsTheStoresAndTheChosenOneIsShown() {
        val a = open()
        row(a, store).performClick()
        val stores = Robolectric.buildActivity(PlainListActivity::class.java, started(a)).setup().get()
        val list = ((stores.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup).getChildAt(2) as ListView)
        assertEquals(0, list.checkedItemPosition)
        assertEquals(RegionsRepository().getCountryIcon("DE", "de") + " Deutschland", list.adapter.getItem(1))
        list.performItemClick(null, 1, 1)
        assertTrue(stores.isFinishing)
        val b = open()
        assertEquals(RegionsRepository().getCountryIcon("DE", "de") + " Store", rows(b).last())
        assertEquals("Deutschland", rowViews(b).last().findViewById<TextView>(R.id.preferences_row_description).text.toString())
    }

    @Test
    fun preferencesMenuNotificationsNeedSignIn() {
        val a = open(PreferencesScreen.PREFERENCES)
        assertEquals(listOf("Library and storage", "Download options", "Reader", "Notifications"), rows(a))
        row(a, "Notifications").performClick()
        assertEquals(1009, forResult(a).requestCode)
        signIn()
        row(a, "Notifications").performClick()
        assertEquals("NOTIFICATIONS", started(a).getStringExtra("EXTRA_SCREEN"))
    }

    @Test
    fun downloadLibraryAndReaderChoicesAreSavedAndReadBack() {
        switch(open(PreferencesScreen.DOWNLOAD_OPTIONS), "Download using mobile data").performClick()
        assertTrue(switch(open(PreferencesScreen.DOWNLOAD_OPTIONS), "Download using mobile data").isChecked)

        val deletes = "Delete downloads automatically"
        assertEquals(R.id.delete_download_never, pickMode(open(PreferencesScreen.LIBRARY_STORAGE), deletes, R.id.delete_download_week))
        assertEquals(R.id.delete_download_week, pickMode(open(PreferencesScreen.LIBRARY_STORAGE), deletes))

        val modes = "Default reading mode"
        assertEquals(ReadMode.PDF.value, pickMode(open(PreferencesScreen.READER), modes, ReadMode.TEXT.value))
        assertEquals(ReadMode.TEXT.value, pickMode(open(PreferencesScreen.READER), modes))
    }

    @Test
    fun syncLibraryOpensSignInWhenSignedOutAndSyncScreenWhenSignedIn() {
        val a = open(PreferencesScreen.LIBRARY_STORAGE)
        row(a, "Sync library").performClick()
        assertEquals(1008, forResult(a).requestCode)
        signIn()
        row(a, "Sync library").performClick()
        assertEquals(LibrarySyncActivity::class.java.name, started(a).component!!.className)
    }

    /**
     * The cast assumes the newest dialog is an AppCompat AlertDialog and fails otherwise.
     */
    private fun confirmSignOut(a: Activity) {
        row(a, "Sign out").performClick()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(Dialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun accountSignOutAfterConfirmationLogsOutStopsSyncAndGoesHome() {
        signIn()
        val a = open(PreferencesScreen.ACCOUNT)
        assertEquals(listOf("User ID", "Change password", "Sign out"), rows(a))
        row(a, "Change password").performClick()
        assertEquals("change_password", started(a).getStringExtra("EXTRA_MODE"))
        confirmSignOut(a)
        assertEquals(HomeActivity::class.java.name, started(a).component!!.className)
        assertFalse(user.isUserLogged())
        assertEquals(LibrarySyncService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
    }

    @Test
    fun signOutFailureShowsUnexpectedError() {
        signIn()
        AccountServer.reachable = false
        val a = open(PreferencesScreen.ACCOUNT)
        confirmSignOut(a)
        assertEquals(app.getString(R.string.unexpected_error), a.snackbarText())
        assertTrue(user.isUserLogged())
    }

    @Test
    fun howToNavigateShowsOneRowPerReaderOption() {
        assertEquals(listOf("Tap", "Swipe", "Page mode", "Text mode", "Text tools", "Bookmarks", "Pages overview"),
            rows(open(PreferencesScreen.HOW_TO_NAVIGATE)))
    }

    @Test
    fun aboutVersionRowTogglesTestModeOnTheEleventhTap() {
        val a = open(PreferencesScreen.ABOUT)
        assertEquals(listOf("Terms of service", "Privacy policy", "Third-party libraries", "1.44.2"), rows(a))
        val version = row(a, "1.44.2")
        repeat(10) { version.performClick() }
        assertFalse(SettingsInteractor(app).isTestModeEnabled())
        version.performClick()
        assertTrue(SettingsInteractor(app).isTestModeEnabled())
        assertEquals("Test mode enabled", a.snackbarText())
    }

    @Test
    fun userIdAndNotificationScreens() {
        signIn()
        assertEquals(listOf("1001"), rows(open(PreferencesScreen.USER_ID)))
        val a = open(PreferencesScreen.NOTIFICATIONS)
        assertEquals(listOf("Notifications", "New issue e-mails", "Offers and news e-mails"), rows(a))
        switch(a, "New issue e-mails").performClick()
        assertTrue(switch(open(PreferencesScreen.NOTIFICATIONS), "New issue e-mails").isChecked)
    }

    @Test
    fun librarySyncOpensHelpAndLibraryAndSyncsOnlyOnline() {
        val a = Robolectric.buildActivity(LibrarySyncActivity::class.java).setup().get()
        a.tap(R.id.library_sync_faq)
        assertTrue(started(a).dataString!!.startsWith(app.getString(R.string.zendesk_url)))
        a.tap(R.id.library_sync_library)
        assertEquals(com.calnovo.sdk.R.id.menu_read, forResult(a).intent.getIntExtra("TAB_MENU_ID_EXTRA", 0))
        a.tap(R.id.library_sync_start)
        assertEquals(LibrarySyncService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        // setActiveNetworkInfo belongs to the deprecated NetworkInfo API; null models no active
        // network.
        @Suppress("DEPRECATION")
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        a.tap(R.id.library_sync_start)
        assertNull(shadowOf(app).nextStartedService)
        assertEquals(app.getString(R.string.generic_network_error_message), a.snackbarText())
    }

    @Test
    fun syncServiceCopiesTheUsersIssuesIntoTheLibraryAndStops() {
        signIn()
        val service = Robolectric.buildService(LibrarySyncService::class.java).create().startCommand(0, 1).get()
        eventually { shadowOf(service).isStoppedBySelf.takeIf { it } }
        assertEquals(listOf(501, 601), app.applicationComponent.sdkRepository().getLibrary().map { it.issueId }.sorted())
    }
}
