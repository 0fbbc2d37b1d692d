/*
 * Caches the last fetched newsstand and checks it against the session's newsstand id on each call.
 */
package com.newsstand.baseapplication.common.domain.repository.database

import app.domain.repository.user.UserManagerRepository
import com.calnovo.stubs.newsstand.NewsstandServer
import com.newsstand.baseapplication.common.domain.repository.api.networkCall

/** Keeps the current newsstand once fetched, until the session moves to another one. */
class NewsstandsDatabaseRepository(private val userManagerRepository: UserManagerRepository) {
    private var current: NewsstandServer.Newsstand? = null

    suspend fun getCurrentNewsstand(): NewsstandServer.Newsstand {
        val id = userManagerRepository.getNewsstandId()
        // A cached newsstand with id 5 answers while the session id is 5; a change to 7 fetches
        // and replaces it. A failed fetch throws and leaves the cache as it was.
        return current?.takeIf { it.id == id } ?: networkCall { NewsstandServer.newsstand(id) }.also { current = it }
    }
}
