// Stands in for the reader SDK's entry point (CalnovoPro): holds the configuration, the engine's intents, the preferences and the library.
package com.calnovo.sdk

import android.content.Context
import android.content.Intent
import com.calnovo.sdk.library.CalnovoLibrary
import com.google.firebase.ml.naturallanguage.FirebaseNaturalLanguage

class CalnovoPro private constructor(
    val context: Context,
    val apiConfiguration: CalnovoApiConfiguration,
    val configuration: CalnovoConfiguration
) {
    val engine = Engine()
    val preferences = CalnovoProPreferences()
    val library = CalnovoLibrary(context)

    /** Intents the download notifications open. */
    class Engine {
        var downloadCompletedPendingIntent: Intent? = null
        var downloadErrorPendingIntent: Intent? = null
        var downloadProgressPendingIntent: Intent? = null
        var downloadPausedMobileDataPendingIntent: Intent? = null
        var downloadPausedNoInternetPendingIntent: Intent? = null
    }

    /** Reports a reader event to every tracker of the configuration. */
    fun track(name: String, params: Map<String, String?>) {
        configuration.trackers.forEach { it.trackEvent(name, params) }
    }

    companion object {
        private var instance: CalnovoPro? = null

        fun initialize(
            context: Context,
            apiConfiguration: CalnovoApiConfiguration,
            configuration: CalnovoConfiguration,
            naturalLanguage: FirebaseNaturalLanguage?
        ) {
            instance = CalnovoPro(context, apiConfiguration, configuration)
        }

        fun sdk(): CalnovoPro = checkNotNull(instance) { "CalnovoPro.initialize has not been called" }
    }
}
