/*
 * Adapts a plain Kotlin function to the SDK's button interface, so each click calls it with the
 * issue's identifier.
 */
package app.reader.integration

import com.calnovo.sdk.CalnovoProPreferences

/** The thank-you screen's button, running the app's action for the issue just read. */
class ThankYouAction(
    private val action: (CalnovoProPreferences.IssueViewIdentifier) -> Unit
) : CalnovoProPreferences.ThankYouForReadingButtonAction {
    override fun onClick(issue: CalnovoProPreferences.IssueViewIdentifier) = action(issue)
}
