/*
 * A screen that can report its own screen view to analytics.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.custom

interface AnalyticsTrackerScreen {
    fun trackScreen()
}
