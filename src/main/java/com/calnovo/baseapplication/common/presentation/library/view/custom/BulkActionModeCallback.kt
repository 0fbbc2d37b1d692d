/*
 * Drives the contextual action bar used to act on several selected library items at once. It shows
 * download, archive, unarchive and delete actions, picking which ones appear from the tab given at
 * construction. Callers first record each action's enabled flag through the setters. A setup pass,
 * run from onPrepareActionMode or onSelectedItemsChanged, then reads those flags to enable, tint
 * or hide each menu item. The same pass assigns the click lambdas that onActionItemClicked later
 * invokes, so clicks only reach the listener after at least one pass has run.
 */
package com.calnovo.baseapplication.common.presentation.library.view.custom

import android.content.Context
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.library.view.model.LibraryTab
import framework.kit.base.design.common.drawable.extensions.tintIcon

/**
 * The tab is fixed for the instance's lifetime, so every setup pass on the same instance takes the
 * same branch. The context is nullable: without it the enabled state is still applied but icons
 * are not retinted.
 */
class BulkActionModeCallback (
    private val context: Context?,
    private val libraryTabId: LibraryTab,
    private val libraryActionModeListener: LibraryActionModeListener
) : ActionMode.Callback {
    // Keyed by the ACTION_*_INDEX constants
    private val enabledIconsMap: MutableMap<Int, Boolean> = mutableMapOf()
    /**
     * These stay null until a setup pass runs. A pass gives each hidden action an empty lambda and
     * each shown action a lambda forwarding to libraryActionModeListener.
     */
    private var downloadActionListener: (() -> Unit)? = null
    private var deleteActionListener: (() -> Unit)? = null
    private var archiveActionListener: (() -> Unit)? = null
    private var unArchiveActionListener: (() -> Unit)? = null


    /**
     * The getters fall back to false when no setter has run for that key, so every action starts
     * disabled with the tertiary tint until the caller enables it.
     */
    fun isArchiveMenuItemEnabled(): Boolean =
        enabledIconsMap[ACTION_ARCHIVE_INDEX] ?: false

    fun isDeleteMenuItemEnabled(): Boolean =
        enabledIconsMap[ACTION_DELETE_INDEX] ?: false

    fun isDownloadMenuItemEnabled(): Boolean =
        enabledIconsMap[ACTION_DOWNLOAD_INDEX] ?: false

    fun isUnarchiveMenuItemEnabled(): Boolean =
        enabledIconsMap[ACTION_UNARCHIVE_INDEX] ?: false

    /**
     * The setters only record the flag. The menu changes on the next setupActionMode, so callers
     * follow them with onSelectedItemsChanged to make the change visible.
     */
    fun setArchiveMenuItemEnabled(isEnabled: Boolean) {
        enabledIconsMap[ACTION_ARCHIVE_INDEX] = isEnabled
    }
    fun setDeleteMenuItemEnabled(isEnabled: Boolean) {
        enabledIconsMap[ACTION_DELETE_INDEX] = isEnabled
    }

    fun setDownloadMenuItemEnabled(isEnabled: Boolean) {
        enabledIconsMap[ACTION_DOWNLOAD_INDEX] = isEnabled
    }

    fun setUnarchiveMenuItemEnabled(isEnabled: Boolean) {
        enabledIconsMap[ACTION_UNARCHIVE_INDEX] = isEnabled
    }

    /**
     * The four known ids return true even when their lambda is still null or empty, so such a
     * click is consumed silently. Any other id returns false. The delete id comes from the sdk R
     * class, unlike the other three.
     */
    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.action_download -> downloadActionListener?.invoke()
            R.id.action_archive -> archiveActionListener?.invoke()
            R.id.action_unarchive -> unArchiveActionListener?.invoke()
            com.calnovo.sdk.R.id.action_delete -> deleteActionListener?.invoke()
            else -> return false
        }
        return true
    }

    /**
     * Inflates one shared menu containing all four actions. Per-tab hiding and enabling is applied
     * afterwards in setupActionMode.
     */
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        mode.menuInflater.inflate(R.menu.menu_library_bulk, menu)
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        libraryActionModeListener.onDestroyActionMode()
    }

    /**
     * Runs the per-tab setup each time the framework prepares the mode, so flags set before the
     * mode starts are applied here.
     */
    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
        setupActionMode(menu)
        return false
    }

    /**
     * Lets the caller rerun the same per-tab setup directly on the mode's menu after the selection
     * or the enabled flags change.
     */
    fun onSelectedItemsChanged(menu: Menu){
        setupActionMode(menu)
    }

    /**
     * Shown actions per tab: BOOKMARKS shows delete only. DOWNLOADED shows archive, unarchive and
     * delete. ISSUES shows download, archive and delete. ARCHIVED shows download, unarchive and
     * delete. Any other tab leaves the menu and lambdas untouched.
     */
    private fun setupActionMode(menu: Menu) {
        when(libraryTabId) {
            LibraryTab.BOOKMARKS -> setUpBookmarksActionMode(menu)
            LibraryTab.DOWNLOADED -> {
                setUpDownloadedActionMode(menu)
            }
            LibraryTab.ISSUES -> {
                setUpMagazineActionMode(menu)
            }
            LibraryTab.ARCHIVED -> {
                setUpArchivedActionMode(menu)
            }
            else -> {}
        }
    }

    /**
     * Archived items can be downloaded, unarchived or deleted, but not archived again.
     */
    private fun setUpArchivedActionMode(menu: Menu) {
        with(menu){
            findItem(R.id.action_download).let { downloadMenuItem ->
                setupMenuItem(
                    downloadMenuItem,
                    drawable = R.drawable.ic_action_download,
                    enabled = isDownloadMenuItemEnabled()
                )
                downloadActionListener = {
                    libraryActionModeListener.onBulkDownloadClicked()
                }
            }

            // Hidden items only ever get isVisible = false, and setupMenuItem never touches
            // visibility. An item hidden here therefore stays hidden for the rest of this mode.
            findItem(R.id.action_archive).let { archiveMenuItem ->
                archiveMenuItem.isVisible = false
                archiveActionListener = {}
            }

            findItem(R.id.action_unarchive).let { unarchiveMenuItem ->
                setupMenuItem(
                    unarchiveMenuItem,
                    drawable = R.drawable.ic_action_unarchive,
                    enabled = isUnarchiveMenuItemEnabled()
                )
                unArchiveActionListener = {
                    libraryActionModeListener.onBulkUnArchivedClicked()
                }
            }

            findItem(com.calnovo.sdk.R.id.action_delete).let { deleteMenuItem ->
                setupMenuItem(
                    deleteMenuItem,
                    drawable = com.calnovo.sdk.R.drawable.ic_action_delete,
                    enabled = isDeleteMenuItemEnabled()
                )
                deleteActionListener = {
                    libraryActionModeListener.onBulkDeleteClicked()
                }
            }
        }
    }

    /**
     * Issues tab: unarchive is hidden, and download, archive and delete follow their stored flags.
     */
    private fun setUpMagazineActionMode(menu: Menu) {
        with(menu){
            findItem(R.id.action_download).let { downloadMenuItem ->
                setupMenuItem(
                    downloadMenuItem,
                    R.drawable.ic_action_download,
                    isDownloadMenuItemEnabled()
                )
                downloadActionListener = {
                    libraryActionModeListener.onBulkDownloadClicked()
                }
            }
            findItem(R.id.action_archive).let { archiveMenuItem ->
                setupMenuItem(
                    archiveMenuItem,
                    drawable = R.drawable.ic_action_archive,
                    enabled = isArchiveMenuItemEnabled()
                )
                archiveActionListener = {
                    libraryActionModeListener.onBulkArchivedClicked()
                }
            }
            findItem(R.id.action_unarchive).let {
                it.isVisible = false
                unArchiveActionListener = {}
            }
            findItem(com.calnovo.sdk.R.id.action_delete).let { deleteMenuItem ->
                setupMenuItem(
                    deleteMenuItem,
                    drawable = com.calnovo.sdk.R.drawable.ic_action_delete,
                    enabled = isDeleteMenuItemEnabled()
                )
                deleteActionListener = {
                    libraryActionModeListener.onBulkDeleteClicked()
                }
            }
        }
    }

    /**
     * Downloaded tab: download is hidden because these items are already downloaded. Archive,
     * unarchive and delete are all wired.
     */
    private fun setUpDownloadedActionMode(menu: Menu){
        with(menu) {
            findItem(R.id.action_download).let {
                it.isVisible = false
                downloadActionListener = {}
            }
            findItem(R.id.action_archive).let { archiveMenuItem ->
                setupMenuItem(
                    archiveMenuItem,
                    drawable = R.drawable.ic_action_archive,
                    enabled = isArchiveMenuItemEnabled()
                )
                archiveActionListener = {
                    libraryActionModeListener.onBulkArchivedClicked()
                }
            }
            findItem(R.id.action_unarchive).let { unarchiveMenuItem ->
                setupMenuItem(
                    unarchiveMenuItem,
                    drawable = R.drawable.ic_action_unarchive,
                    enabled = isUnarchiveMenuItemEnabled()
                )
                unArchiveActionListener = {
                    libraryActionModeListener.onBulkUnArchivedClicked()
                }
            }
            findItem(com.calnovo.sdk.R.id.action_delete).let { deleteMenuItem ->
                setupMenuItem(
                    deleteMenuItem,
                    drawable = com.calnovo.sdk.R.drawable.ic_action_delete,
                    enabled = isDeleteMenuItemEnabled()
                )
                deleteActionListener = {
                    libraryActionModeListener.onBulkDeleteClicked()
                }
            }
        }
    }

    /**
     * Bookmarks tab: only delete is offered. This is the only branch that explicitly sets an item
     * visible again.
     */
    private fun setUpBookmarksActionMode(menu: Menu) {
        with(menu) {
            findItem(R.id.action_download).let {
                it.isVisible = false
                downloadActionListener = {}
            }
            findItem(R.id.action_archive).let {
                it.isVisible = false
                archiveActionListener = {}
            }
            findItem(R.id.action_unarchive).let {
                it.isVisible = false
                unArchiveActionListener = {}
            }
            findItem(com.calnovo.sdk.R.id.action_delete).let { deleteMenuItem ->
                deleteMenuItem.isVisible = true
                setupMenuItem(
                    deleteMenuItem,
                    drawable = com.calnovo.sdk.R.drawable.ic_action_delete,
                    enabled = isDeleteMenuItemEnabled()
                )
                deleteActionListener = {
                    libraryActionModeListener.onBulkDeleteClicked()
                }
            }
        }
    }

    /**
     * Maps the flag to both enabled state and tint. For example, enabled = false sets isEnabled to
     * false and tints with tertiary_label, while true uses secondary_label. If context is null or
     * tintIcon yields null, the icon keeps its previous drawable.
     */
    private fun setupMenuItem(item: MenuItem, drawable: Int, enabled: Boolean) {
        val color =
            if (enabled) com.calnovo.sdk.R.color.secondary_label
            else com.calnovo.sdk.R.color.tertiary_label
        item.isEnabled = enabled
        context?.tintIcon(drawable, color)?.let {
            item.icon = it
        }
    }

    /**
     * Implemented by the host screen. The bulk callbacks fire from the lambdas stored by the setup
     * pass, and onDestroyActionMode is forwarded unchanged from the framework callback.
     */
    interface LibraryActionModeListener {
        fun onBulkDownloadClicked()
        fun onBulkArchivedClicked()
        fun onBulkUnArchivedClicked()
        fun onBulkDeleteClicked()
        fun onDestroyActionMode()
    }

    /**
     * These are used only as keys into enabledIconsMap. Menu items are looked up by resource id,
     * not by these numbers.
     */
    companion object {
        private const val ACTION_DOWNLOAD_INDEX = 0
        private const val ACTION_DELETE_INDEX = 1
        private const val ACTION_ARCHIVE_INDEX = 2
        private const val ACTION_UNARCHIVE_INDEX = 3
    }
}
