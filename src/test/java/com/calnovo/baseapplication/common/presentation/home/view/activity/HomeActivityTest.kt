/*
 * Drives HomeActivity's library list and its contextual action mode under Robolectric. Library
 * state is seeded through the SDK repository and the SDK singleton before the lazily built
 * activity is first touched. Rows are read as the TextViews inside the home library list.
 * Long-pressing a row starts an action mode; the helpers read which bulk actions are visible and
 * enabled and trigger them through that mode's menu.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import app.authentication.view.AuthenticationActivity
import app.profile.view.PreferencesActivity
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.library.view.model.LibraryTab
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.sdk.CalnovoPro
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import com.calnovo.sdk.R as SdkR

@RunWith(RobolectricTestRunner::class)
class HomeActivityTest {
    private val sdk = (RuntimeEnvironment.getApplication() as CalnovoApplication).applicationComponent.sdkRepository()
    private val home by lazy { Robolectric.buildActivity(HomeActivity::class.java).setup().get() }

    private fun rows() = home.findViewById<LinearLayout>(R.id.home_library_list).let { list -> (0 until list.childCount).map { list.getChildAt(it) as TextView } }
    /**
     * Tabs are found by the enum's ordinal, so the radio buttons must follow LibraryTab order.
     */
    private fun tab(tab: LibraryTab) = home.findViewById<RadioGroup>(R.id.home_library_tabs).getChildAt(tab.ordinal).performClick()
    private fun act(id: Int) = home.actionMode!!.menu.performIdentifierAction(id, 0)
    /**
     * Maps each visible action to its enabled flag and drops hidden ones, so a missing key means
     * the action is not offered on that tab.
     */
    private fun actions() = listOf(R.id.action_download, R.id.action_archive, R.id.action_unarchive, SdkR.id.action_delete)
        .map { home.actionMode!!.menu.findItem(it) }.filter { it.isVisible }.associate { it.itemId to it.isEnabled }

    @Test
    fun tabsListTheLibraryAndBulkActionsActOnTheLongPressSelection() {
        sdk.download(listOf(502))
        sdk.archive(listOf(601))
        CalnovoPro.sdk().library.add(501)
        // Drains work queued by the seeding calls before rows() first builds the activity.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("City Gardens · Summer 2026 · Downloaded", "City Gardens · Spring 2026"), rows().map { it.text.toString() })
        tab(LibraryTab.ARCHIVED)
        assertEquals(listOf("Weekend Cook · Issue 12 · Archived"), rows().map { it.text.toString() })
        tab(LibraryTab.ISSUES)

        // Long-pressing 501, which is not downloaded, enables download and archive but not delete.
        // A plain click during the mode adds the downloaded row and enables delete. Archiving both
        // ends the mode, empties the Issues tab, and leaves no row activated in Archived.
        rows()[1].performLongClick()
        assertEquals(mapOf(R.id.action_download to true, R.id.action_archive to true, SdkR.id.action_delete to false), actions())
        rows()[0].performClick()
        assertEquals(true, actions()[SdkR.id.action_delete])
        act(R.id.action_archive)
        assertNull(home.actionMode)
        assertTrue(rows().isEmpty() && sdk.getLibrary().all { it.archived })
        tab(LibraryTab.ARCHIVED)
        assertTrue(rows().none { it.isActivated })
    }

    @Test
    fun archivedAndBookmarksTabsOfferTheirOwnBulkActions() {
        sdk.archive(listOf(601))
        CalnovoPro.sdk().library.bookmark(601)
        tab(LibraryTab.ARCHIVED)
        rows()[0].performLongClick()
        assertEquals(mapOf(R.id.action_download to true, R.id.action_unarchive to true, SdkR.id.action_delete to true), actions())
        act(R.id.action_unarchive)
        assertFalse(sdk.getLibrary().single().archived)
        tab(LibraryTab.BOOKMARKS)
        rows()[0].performLongClick()
        assertEquals(mapOf(SdkR.id.action_delete to true), actions())
        act(SdkR.id.action_delete)
        assertTrue(rows().isEmpty())
    }

    @Test
    fun signedOutEntryTracksAndOpensSignInAndProfileOpensPreferences() {
        home.findViewById<View>(R.id.home_sign_in).performClick()
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("event click_home_sign_in ") && it.msg.contains("source_screen=library") })
        val signIn = shadowOf(home).nextStartedActivity
        assertEquals(AuthenticationActivity::class.java.name to "sign_in", signIn.component!!.className to signIn.getStringExtra("EXTRA_MODE"))
        home.findViewById<View>(R.id.home_profile).performClick()
        assertEquals(PreferencesActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
    }
}
