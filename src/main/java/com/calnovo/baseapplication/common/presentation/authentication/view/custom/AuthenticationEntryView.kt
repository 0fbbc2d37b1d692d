/*
 * Sign-in and sign-up entry points, each tagged with the screen the user started from for
 * tracking.
 */
package com.calnovo.baseapplication.common.presentation.authentication.view.custom

/** Entry to the authentication screens for a signed-out user. */
interface AuthenticationEntryView {
    fun signInZenith(paramSourceScreen: String)
    fun signUpZenith(paramSourceScreen: String)
    fun trackEvent(eventNameResId: Int, paramSourceScreen: String)
}
