/*
 * Reads and saves reading, library and download settings in their own SharedPreferences file,
 * "preferences", kept apart from the session file, so UserManagerRepository.signOut leaves them in
 * place. The email-notification flags come from resources and cannot be changed here, and login
 * state is asked of UserManagerRepository.
 */
package app.magazine.profile.interactor

import android.content.Context
import app.domain.repository.user.UserManagerRepository
import com.audiencemedia.app489.R
import com.calnovo.sdk.presentation.reader.view.custom.AutoDeleteMode
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode

/**
 * The user's reading, library and download preferences, kept on the device.
 */
class PreferencesInteractor(private val context: Context, private val userManagerRepository: UserManagerRepository) {

    private val preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)

    val hasDeliveryEmailNotification: Boolean get() = context.resources.getBoolean(R.bool.has_delivery_email_notification)

    val hasMarketingEmailNotification: Boolean get() = context.resources.getBoolean(R.bool.has_marketing_email_notification)

    /**
     * Thumbnail navigation stays on until the user turns it off.
     */
    val enableThumbnailNavigation: Boolean get() = preferences.getBoolean(KEY_THUMBNAIL_NAVIGATION, true)

    fun isUserLogged() = userManagerRepository.isUserLogged()

    /**
     * Read from resources on each call, in array order.
     */
    fun getReadingModes(): List<String> = context.resources.getStringArray(R.array.reading_modes).toList()

    /**
     * The stored ReadMode value, or PDF's value when nothing was saved.
     */
    fun getDefaultReadingMode(): Int = preferences.getInt(KEY_READING_MODE, ReadMode.PDF.value)

    fun saveDefaultReadingMode(mode: ReadMode) = preferences.edit().putInt(KEY_READING_MODE, mode.value).apply()

    fun saveEnableThumbnailNavigation(enabled: Boolean) = preferences.edit().putBoolean(KEY_THUMBNAIL_NAVIGATION, enabled).apply()

    /**
     * Automatic downloading and cellular downloading both default to off.
     */
    fun getAutomaticallyDownloadIssues() = preferences.getBoolean(KEY_AUTO_DOWNLOAD, false)

    fun saveAutomaticallyDownloadIssues(enabled: Boolean) = preferences.edit().putBoolean(KEY_AUTO_DOWNLOAD, enabled).apply()

    /**
     * Stored by enum name, so a missing value or a name that matches no AutoDeleteMode gives
     * NEVER.
     */
    fun getAutoDeleteMode(): AutoDeleteMode =
        AutoDeleteMode.values().firstOrNull { it.name == preferences.getString(KEY_AUTO_DELETE, null) } ?: AutoDeleteMode.NEVER

    /**
     * Because the name is saved, renaming a constant makes older saved values read as NEVER.
     */
    fun saveAutoDeleteMode(mode: AutoDeleteMode) = preferences.edit().putString(KEY_AUTO_DELETE, mode.name).apply()

    fun getDownloadUsingCellular() = preferences.getBoolean(KEY_CELLULAR, false)

    fun saveDownloadUsingCellular(enabled: Boolean) = preferences.edit().putBoolean(KEY_CELLULAR, enabled).apply()

    private companion object {
        const val KEY_READING_MODE = "default_reading_mode"
        const val KEY_THUMBNAIL_NAVIGATION = "thumbnail_navigation"
        const val KEY_AUTO_DOWNLOAD = "auto_download_issues"
        const val KEY_AUTO_DELETE = "auto_delete_mode"
        const val KEY_CELLULAR = "download_using_cellular"
    }
}
