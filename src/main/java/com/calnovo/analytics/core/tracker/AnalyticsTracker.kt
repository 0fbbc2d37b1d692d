/*
 * Logs analytics as info lines: screen views as "screen section/screen", events as the name
 * followed by the params map's string form.
 */
package com.calnovo.analytics.core.tracker

import android.util.Log

/**
 * Writes each analytics event to the log under [TAG]; the analytics service itself is outside the app.
 */
object AnalyticsTracker {
    const val TAG = "Analytics"

    fun trackScreenView(section: String, screen: String) {
        Log.i(TAG, "screen $section/$screen")
    }

    object AnalyticsEvents {
        fun track(name: String, params: Map<String, String?>) {
            Log.i(TAG, "event $name $params")
        }
    }
}
