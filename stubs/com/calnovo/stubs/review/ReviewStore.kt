// Stands in for the app store's in-app review flow: counts the review prompts it is asked for (the store decides whether one shows).
package com.calnovo.stubs.review

object ReviewStore {
    @Volatile
    var requests: Int = 0
        private set

    @Synchronized
    fun launchReviewFlow() {
        requests++
    }
}
