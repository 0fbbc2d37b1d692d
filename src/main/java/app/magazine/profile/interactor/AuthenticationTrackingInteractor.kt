/*
 * Sends the sign-up screen's analytics through AnalyticsRepository, with parameters keyed by
 * string resource ids in a SparseArray.
 */
package app.magazine.profile.interactor

import android.util.SparseArray
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import javax.inject.Inject

class AuthenticationTrackingInteractor @Inject constructor(private val analyticsRepository: AnalyticsRepository) {

    /**
     * One sign-up event that carries the screen the user came from.
     */
    fun trackSignUpAction(sourceScreen: String) {
        analyticsRepository.trackEvent(
            R.string.an_event_sign_up, SparseArray<String>().apply { put(R.string.an_param_source_screen, sourceScreen) }
        )
    }

    /**
     * Passes the link's id and extras through unchanged.
     */
    fun trackClickOnConditionsLink(id: Int, extras: SparseArray<String>) {
        analyticsRepository.trackClick(id, extras)
    }
}
