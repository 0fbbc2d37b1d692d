/*
 * Implements AuthenticationEntryView by passing sign-in and sign-up requests to the navigator
 * along with the source screen, and by reporting clicks to the analytics repository.
 */
package app.authentication.signup.presenter

import android.util.SparseArray
import app.navigation.AppNavigator
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.calnovo.baseapplication.common.presentation.authentication.view.custom.AuthenticationEntryView

class AuthenticationEntryPoint (
    private val navigator: AppNavigator,
    private val calnovoAnalyticsRepository: AnalyticsRepository
): AuthenticationEntryView {
    override fun signInZenith(paramSourceScreen: String) {
        navigator.navigateToSignInFormForResult(paramSourceScreen)
    }

    override fun signUpZenith(paramSourceScreen: String) {
        navigator.navigateToSignUpForResult(paramSourceScreen)
    }

    override fun trackEvent(eventNameResId: Int, paramSourceScreen: String) {
        // The source screen is sent as the only extra parameter, keyed by its string resource id
        // rather than by a text key.
        val extraParams = SparseArray<String>().apply {
            put(R.string.an_param_source_screen, paramSourceScreen)
        }
        calnovoAnalyticsRepository.trackClick(eventNameResId, extraParams)
    }
}
