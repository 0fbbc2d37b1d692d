/*
 * Home screen that lists the reader library one tab at a time and runs bulk actions over a
 * multi-selection. Tab radio buttons and issue rows are built in code, and every state change (tab
 * switch, selection toggle, resume, end of selection) rebuilds the list through showLibrary. A
 * long-press starts an action mode and stores its callback next to it; while that mode is open,
 * taps toggle selection instead of opening the issue profile. Bulk menu clicks hand the selected
 * ids to SdkRepository and then finish the mode.
 */
package com.calnovo.baseapplication.common.presentation.home.view.activity

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.ActionMode
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import app.authentication.signup.presenter.AuthenticationEntryPoint
import app.navigation.AppNavigatorImpl
import app.profile.view.PreferencesActivity
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.issue.view.activity.MagazineProfileActivity
import com.calnovo.baseapplication.common.presentation.library.view.custom.BulkActionModeCallback
import com.calnovo.baseapplication.common.presentation.library.view.model.LibraryTab
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.calnovo.sdk.library.CalnovoLibrary
import com.newsstand.baseapplication.common.presentation.issue.model.IssueViewData

/** The launcher: the reader library by tab, with bulk actions on a long-press selection. */
class HomeActivity : AppCompatActivity(), BulkActionModeCallback.LibraryActionModeListener {
    /**
     * Lazy because field initializers run before the activity is attached to its Application;
     * requires the app to be CalnovoApplication.
     */
    private val component by lazy { (application as CalnovoApplication).applicationComponent }
    private val sdkRepository by lazy { component.sdkRepository() }
    private var tab = LibraryTab.ISSUES
    /**
     * Selected issue ids. A linked set holds no duplicates and remembers selection order, which is
     * the order bulk actions receive them in.
     */
    private val selected = linkedSetOf<Int>()
    /**
     * Callback of the open bulk selection; it is null whenever no selection mode is open.
     */
    private var bulkCallback: BulkActionModeCallback? = null
    /**
     * A non-null value is what switches row taps from opening profiles to toggling selection.
     */
    var actionMode: ActionMode? = null
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val tabs = findViewById<RadioGroup>(R.id.home_library_tabs)
        // One radio button per tab in enum declaration order, with the current tab pre-checked.
        LibraryTab.values().forEach { libraryTab ->
            tabs.addView(RadioButton(this).apply {
                id = View.generateViewId()
                setText(libraryTab.title)
                isChecked = libraryTab == tab
                setOnClickListener { selectTab(libraryTab) }
            })
        }
        findViewById<View>(R.id.home_profile).setOnClickListener { startActivity(Intent(this, PreferencesActivity::class.java)) }
        val entryPoint = AuthenticationEntryPoint(AppNavigatorImpl(this), component.analyticsRepository())
        val sourceScreen = getString(R.string.an_value_source_screen_library)
        // The click is tracked before navigating, and both are tagged with the library as source
        // screen.
        findViewById<View>(R.id.home_sign_in).setOnClickListener {
            entryPoint.trackEvent(R.string.an_click_home_sign_in, sourceScreen)
            entryPoint.signInZenith(sourceScreen)
        }
        findViewById<View>(R.id.home_sign_up).setOnClickListener {
            entryPoint.trackEvent(R.string.an_click_home_sign_up, sourceScreen)
            entryPoint.signUpZenith(sourceScreen)
        }
    }

    override fun onResume() {
        super.onResume()
        // The sign-in and sign-up entry is shown only to logged-out users and is rechecked on
        // every resume.
        findViewById<View>(R.id.home_auth_entry).visibility =
            if (component.userManagerRepository().isUserLogged()) View.GONE else View.VISIBLE
        // The list is rebuilt on every resume, so library changes made on other screens appear.
        showLibrary()
    }

    private fun selectTab(libraryTab: LibraryTab) {
        // Any open bulk selection is finished first, because its callback was built for the old
        // tab.
        actionMode?.finish()
        tab = libraryTab
        showLibrary()
    }

    /**
     * The main tab shows every issue that is not archived, and the others show issues with the
     * matching flag, so one issue can appear in several tabs.
     */
    private fun tabIssues(): List<CalnovoLibrary.Issue> = sdkRepository.getLibrary().filter {
        when (tab) {
            LibraryTab.ISSUES -> !it.archived
            LibraryTab.DOWNLOADED -> it.downloaded
            LibraryTab.ARCHIVED -> it.archived
            LibraryTab.BOOKMARKS -> it.bookmarked
        }
    }

    private fun showLibrary() {
        val list = findViewById<LinearLayout>(R.id.home_library_list)
        // Rows are cleared and recreated on every call, so each row's selection look and listeners
        // match the current state.
        list.removeAllViews()
        tabIssues().forEach { issue ->
            list.addView(TextView(this).apply {
                // Only one state label is shown, by priority: downloading, then downloaded, then
                // archived. An issue that is both downloaded and archived shows the downloaded
                // label.
                val state = when {
                    issue.downloading -> getString(R.string.library_state_downloading)
                    issue.downloaded -> getString(R.string.library_state_downloaded)
                    issue.archived -> getString(R.string.library_state_archived)
                    else -> null
                }
                // Null parts are dropped and the rest are joined with a middle dot, giving
                // publication, issue name and optional state.
                text = listOfNotNull(issue.publicationName, issue.name, state).joinToString(" · ")
                setPadding(0, 24, 0, 24)
                // Selection is shown as the activated state plus a light grey background.
                isActivated = issue.issueId in selected
                setBackgroundColor(if (isActivated) Color.LTGRAY else Color.TRANSPARENT)
                setOnClickListener { if (actionMode != null) toggle(issue.issueId) else openProfile(issue) }
                setOnLongClickListener {
                    // Only the first long-press opens the mode, with a callback for the current
                    // tab; later long-presses just toggle.
                    if (actionMode == null) {
                        val callback = BulkActionModeCallback(this@HomeActivity, tab, this@HomeActivity)
                        bulkCallback = callback
                        // startActionMode may return null, and then taps keep opening profiles.
                        actionMode = startActionMode(callback)
                    }
                    toggle(issue.issueId)
                    true
                }
            })
        }
    }

    /** Selects or deselects an issue, then enables each bulk action that applies to at least one selected issue. */
    private fun toggle(issueId: Int) {
        // remove reports whether the id was present, so one call both deselects and tells when to
        // add: {3} toggling 3 gives {}, and toggling 5 then gives {5}.
        if (!selected.remove(issueId)) selected += issueId
        // Flags are recomputed for the whole selection from fresh library data.
        val chosen = sdkRepository.getLibrary().filter { it.issueId in selected }
        bulkCallback?.run {
            // Download needs an issue that is neither downloaded nor downloading, and delete needs
            // one with local state (downloaded, downloading or bookmarked). A single downloaded
            // archived issue enables only unarchive and delete.
            setDownloadMenuItemEnabled(chosen.any { !it.downloaded && !it.downloading })
            setArchiveMenuItemEnabled(chosen.any { !it.archived })
            setUnarchiveMenuItemEnabled(chosen.any { it.archived })
            setDeleteMenuItemEnabled(chosen.any { it.downloaded || it.downloading || it.bookmarked })
            // The menu is refreshed only while a mode is open.
            actionMode?.let { onSelectedItemsChanged(it.menu) }
        }
        showLibrary()
    }

    private fun openProfile(issue: CalnovoLibrary.Issue) {
        val data = IssueViewData(issue.issueId, issue.publicationId, issue.name, issue.publicationName, getString(R.string.an_value_source_screen_library))
        startActivity(Intent(this, MagazineProfileActivity::class.java).putExtra(MagazineProfileActivity.EXTRA_ISSUE_VIEW, data))
    }

    /**
     * The action gets a copy of the selection in selection order, and only then is the mode
     * finished.
     */
    private fun onBulk(action: (List<Int>) -> Unit) {
        action(selected.toList())
        actionMode?.finish()
    }

    override fun onBulkDownloadClicked() = onBulk(sdkRepository::download)

    override fun onBulkArchivedClicked() = onBulk(sdkRepository::archive)

    override fun onBulkUnArchivedClicked() = onBulk(sdkRepository::unarchive)

    override fun onBulkDeleteClicked() = onBulk(sdkRepository::delete)

    /**
     * Ends the selection: clears the mode, the callback and the ids, and redraws the rows without
     * highlight.
     */
    override fun onDestroyActionMode() {
        actionMode = null
        bulkCallback = null
        selected.clear()
        showLibrary()
    }
}
