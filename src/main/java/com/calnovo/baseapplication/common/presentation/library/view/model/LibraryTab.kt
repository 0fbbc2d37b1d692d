/*
 * Library tabs with their title string resources; HomeActivity adds the tab buttons in this
 * declaration order.
 */
package com.calnovo.baseapplication.common.presentation.library.view.model

import com.audiencemedia.app489.R

enum class LibraryTab(val title: Int) {
    ISSUES(R.string.library_tab_issues),
    DOWNLOADED(R.string.library_tab_downloaded),
    ARCHIVED(R.string.library_tab_archived),
    BOOKMARKS(R.string.library_tab_bookmarks)
}
