/*
 * Analytics calls carry string resource ids for event names and parameter keys; the implementation
 * resolves them to text and forwards them to the logging tracker.
 */
package com.calnovo.analytics.domain.repository

import android.content.res.Resources
import android.util.SparseArray
import com.calnovo.analytics.core.tracker.AnalyticsTracker

interface AnalyticsRepository {
    fun trackClick(id: Int, extras: SparseArray<String> = SparseArray())
    fun trackEvent(id: Int, extras: SparseArray<String>)
    fun trackScreen(screenId: Int, sectionId: Int, extras: SparseArray<String>? = null)
    fun getValue(id: Int): String
}

/**
 * Turns string resource ids (event names and parameter keys) into their names for [AnalyticsTracker].
 */
class AnalyticsRepositoryImpl(private val resources: Resources) : AnalyticsRepository {
    /**
     * Clicks are tracked exactly like any other event.
     */
    override fun trackClick(id: Int, extras: SparseArray<String>) = trackEvent(id, extras)

    override fun trackEvent(id: Int, extras: SparseArray<String>) =
        AnalyticsTracker.AnalyticsEvents.track(getValue(id), toParams(extras))

    override fun trackScreen(screenId: Int, sectionId: Int, extras: SparseArray<String>?) =
        AnalyticsTracker.trackScreenView(getValue(sectionId), getValue(screenId))

    override fun getValue(id: Int): String = resources.getString(id)

    /**
     * Each SparseArray key is a string resource id resolved to its text; for example
     * {an_param_source_screen → "home"} becomes a map keyed by that resource's text. If two ids
     * resolve to the same text, the later one wins. An id with no string resource throws from
     * getString.
     */
    private fun toParams(extras: SparseArray<String>): Map<String, String?> =
        (0 until extras.size()).associate { getValue(extras.keyAt(it)) to extras.valueAt(it) }
}
