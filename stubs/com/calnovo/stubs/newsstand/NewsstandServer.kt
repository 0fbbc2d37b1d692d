// Stand-in for the newsstand server: an in-memory catalogue of newsstands, issues with their contents, and what each user owns.
package com.calnovo.stubs.newsstand

import java.io.IOException

object NewsstandServer {
    /** While false the server can't be reached: every call throws an IOException. */
    var reachable: Boolean = true

    data class Newsstand(val id: Int, val name: String, val localeCode: String, val requiresExplicitConsent: Boolean)
    data class Article(val id: Int, val title: String, val section: String)
    data class Issue(val id: Int, val publicationId: Int, val publicationName: String, val name: String, val articles: List<Article>)

    private val newsstands = listOf(
        Newsstand(1, "United States", "en_US", false),
        Newsstand(2, "Deutschland", "de_DE", true)
    )
    private val issues = listOf(
        Issue(501, 50, "City Gardens", "Spring 2026", listOf(Article(5011, "Balcony tomatoes", "Growing"), Article(5012, "Rain barrels", "Water"))),
        Issue(502, 50, "City Gardens", "Summer 2026", listOf(Article(5021, "Shade plants", "Growing"))),
        Issue(601, 60, "Weekend Cook", "Issue 12", listOf(Article(6011, "One-pan dinners", "Recipes"), Article(6012, "Knife care", "Kitchen"))),
        Issue(701, 70, "Trail Runner", "May 2026", listOf(Article(7011, "First ultra", "Stories")))
    )
    private val owned = mapOf("1001" to listOf(501, 601))

    fun newsstands(): List<Newsstand> {
        checkReachable()
        return newsstands
    }

    fun newsstand(id: Int): Newsstand {
        checkReachable()
        return newsstands.firstOrNull { it.id == id } ?: throw NoSuchElementException("no newsstand $id")
    }

    fun issues(): List<Issue> {
        checkReachable()
        return issues
    }

    fun issue(id: Int): Issue? = issues().firstOrNull { it.id == id }

    fun userIssues(userId: String): List<Issue> {
        val ids = owned[userId].orEmpty()
        return issues().filter { it.id in ids }
    }

    private fun checkReachable() {
        if (!reachable) throw IOException("newsstand server unreachable")
    }
}
