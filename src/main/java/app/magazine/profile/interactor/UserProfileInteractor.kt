/*
 * Signs the user out on the account server and then locally, and reports whether Gigya is
 * configured.
 */
package app.magazine.profile.interactor

import app.configuration.repository.ConfigurationRepository
import app.domain.repository.user.UserManagerRepository
import com.calnovo.common.domain.exception.CalnovoErrorType
import com.calnovo.stubs.account.AccountServer
import java.io.IOException

class UserProfileInteractor(
    private val userManagerRepository: UserManagerRepository,
    private val configurationRepository: ConfigurationRepository
) {

    /** Ends the session on the account server, then on the device; an unreachable server keeps the user signed in. */
    suspend fun logoutUser() {
        try {
            AccountServer.signOut(userManagerRepository.getUserId())
        } catch (e: IOException) {
            throw CalnovoErrorType.NetworkError(e)
        }
        // Runs only after the server call has returned; any other exception thrown by
        // AccountServer.signOut also skips it.
        userManagerRepository.signOut()
    }

    fun hasGigya() = configurationRepository.hasGigya()
}
