/*
 * Gathers device and account facts for the settings screens and keeps a test-mode flag in the
 * private "settings" preferences file. When no repository is injected, one is built from the same
 * context.
 */
package app.magazine.profile.interactor

import android.content.Context
import android.net.ConnectivityManager
import android.os.Build
import app.domain.repository.user.UserManagerRepository
import app.domain.repository.user.UserManagerRepositoryImpl
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.profile.model.mapping.DeviceMetadata
import java.util.Locale

data class UserInformation(val email: String?)

class SettingsInteractor(
    private val context: Context,
    private val userManagerRepository: UserManagerRepository = UserManagerRepositoryImpl(context)
) {

    private val preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    suspend fun getUserInformation() = UserInformation(userManagerRepository.getEmail())

    /**
     * A null version name or OS release becomes an empty string, and userId is empty unless a user
     * is logged in. Example: manufacturer "Acme" and model "X1" give deviceModel "Acme X1".
     */
    suspend fun getDeviceMetadata() = DeviceMetadata(
        appName = context.getString(R.string.application_name),
        appVersion = context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty(),
        osVersion = Build.VERSION.RELEASE.orEmpty(),
        deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
        locale = Locale.getDefault().toString(),
        userId = if (userManagerRepository.isUserLogged()) userManagerRepository.getUserId() else ""
    )

    /**
     * With no active network the safe call yields null, which is not equal to true, so the result
     * is true only for a connected network.
     */
    @Suppress("DEPRECATION")
    fun isConnectedToInternet(): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).activeNetworkInfo?.isConnected == true

    /**
     * An empty or whitespace-only contact_us_url resource means there is no contact link.
     */
    fun hasContactUsUrl() = context.getString(R.string.contact_us_url).isNotBlank()

    fun isTestModeEnabled() = preferences.getBoolean(KEY_TEST_MODE, false)

    /**
     * apply writes to disk asynchronously but updates the in-memory preferences at once, so
     * isTestModeEnabled sees the change immediately.
     */
    fun enableTestMode() = preferences.edit().putBoolean(KEY_TEST_MODE, true).apply()

    fun disableTestMode() = preferences.edit().putBoolean(KEY_TEST_MODE, false).apply()

    private companion object {
        const val KEY_TEST_MODE = "test_mode"
    }
}
