/*
 * Loads the newsstand the user chose, or the resource default id when none was chosen, and copies
 * its id, name and locale code into Newsstand.
 */
package app.magazine.profile.interactor

import app.domain.repository.user.UserManagerRepository
import com.calnovo.common.domain.exception.CalnovoErrorType
import com.calnovo.stubs.newsstand.NewsstandServer
import java.io.IOException

data class Newsstand(val id: Int, val name: String, val localeCode: String)

class NewsstandsInteractor(private val userManagerRepository: UserManagerRepository) {

    suspend fun getCurrentNewsstand(): Newsstand {
        val newsstand = try {
            NewsstandServer.newsstand(userManagerRepository.getNewsstandId())
        } catch (e: IOException) {
            throw CalnovoErrorType.NetworkError(e)
        }
        return Newsstand(newsstand.id, newsstand.name, newsstand.localeCode)
    }
}
