// Stands in for the recommendation service: records the events it is sent and recommends other publications of the newsstand catalogue.
package com.calnovo.stubs.recommendation

import com.calnovo.stubs.newsstand.NewsstandServer
import java.io.IOException
import java.util.Collections

object RecommendationService {
    var reachable: Boolean = true

    data class Event(val type: String, val userId: String, val scenario: String?, val itemIds: List<Int?>)

    val events: MutableList<Event> = Collections.synchronizedList(mutableListOf())

    fun send(event: Event) {
        check()
        events += event
    }

    /** The newest issue of each publication other than the given one, one page at a time. */
    fun recommend(userId: String, publicationId: Int, count: Int, page: Int, scenario: String): List<NewsstandServer.Issue> {
        check()
        return NewsstandServer.issues()
            .filter { it.publicationId != publicationId }
            .groupBy { it.publicationId }
            .map { (_, issues) -> issues.maxByOrNull { it.id }!! }
            .drop((page - 1) * count)
            .take(count)
    }

    private fun check() {
        if (!reachable) throw IOException("recommendation service unreachable")
    }
}
