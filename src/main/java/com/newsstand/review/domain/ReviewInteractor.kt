/*
 * Forwards straight to ReviewStore.launchReviewFlow with no state or checks.
 */
package com.newsstand.review.domain

import com.calnovo.stubs.review.ReviewStore

/** Asks the store for its review prompt; the store decides whether it shows. */
class ReviewInteractor {
    fun requestReview() = ReviewStore.launchReviewFlow()
}
