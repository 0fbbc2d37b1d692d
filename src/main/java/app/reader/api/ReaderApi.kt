/*
 * The reader's contract: register analytics trackers, initialise it, and set the action its
 * thank-you screen runs.
 */
package app.reader.api

import analytics.tracker.ReaderAnalyticsTracker
import com.calnovo.sdk.CalnovoProPreferences

interface ReaderApi {
    fun addAnalyticTracker(tracker: ReaderAnalyticsTracker)
    fun initializeReader()
    fun setThankYouCallbackAction(action: (CalnovoProPreferences.IssueViewIdentifier) -> Unit)
}
