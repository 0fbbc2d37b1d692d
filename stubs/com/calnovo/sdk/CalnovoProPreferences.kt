// Stands in for the reader SDK's preferences: keeps the thank-you screen's button action.
package com.calnovo.sdk

class CalnovoProPreferences {
    data class IssueViewIdentifier(val issueId: Int, val publicationId: Int)

    interface ThankYouForReadingButtonAction {
        fun onClick(issue: IssueViewIdentifier)
    }

    var thankYouButtonLabel = 0
        private set
    var thankYouButtonAction: ThankYouForReadingButtonAction? = null
        private set
    var thankYouButtonConfirmation = 0
        private set

    fun setThankYouForReadingButtonAction(label: Int, action: ThankYouForReadingButtonAction, confirmation: Int) {
        thankYouButtonLabel = label
        thankYouButtonAction = action
        thankYouButtonConfirmation = confirmation
    }
}
