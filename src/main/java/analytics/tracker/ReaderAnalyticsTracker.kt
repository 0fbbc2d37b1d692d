/*
 * Forwards every reader event name and its parameters, unchanged and including null values, to
 * AnalyticsTracker.AnalyticsEvents.track.
 */
package analytics.tracker

import com.calnovo.analytics.core.tracker.AnalyticsTracker
import com.calnovo.sdk.CalnovoConfiguration

/** Hands the reader's events to the app's analytics. */
class ReaderAnalyticsTracker : CalnovoConfiguration.Tracker {
    override fun trackEvent(name: String, params: Map<String, String?>) = AnalyticsTracker.AnalyticsEvents.track(name, params)
}
