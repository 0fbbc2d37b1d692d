// Stand-in for the newsstand's account service: an in-memory account store (sign up, sign in, sign out, change password).
package com.calnovo.stubs.account

import java.io.IOException

object AccountServer {
    /** While false the service can't be reached: every call throws an IOException. */
    var reachable: Boolean = true

    class Refusal(val code: String, message: String) : Exception(message)

    data class Account(val id: String, val email: String, val firstName: String?, val lastName: String?,
                       val marketingOptOut: Boolean = false)

    private class Entry(val account: Account, var password: String)

    private val accounts = linkedMapOf(
        "reader@example.com" to Entry(Account("1001", "reader@example.com", "Robin", "Reader"), "Reader123")
    )
    private var nextId = 1002

    @Synchronized
    fun signUp(email: String, password: String, firstName: String?, lastName: String?, accountId: String?,
               marketingOptOut: Boolean): Account {
        checkReachable()
        val key = email.lowercase()
        if (accounts.containsKey(key)) throw Refusal("email_taken", "An account with this e-mail already exists.")
        val id = accountId?.takeIf { it.isNotEmpty() && accounts.values.none { e -> e.account.id == it } } ?: (nextId++).toString()
        return Account(id, email, firstName, lastName, marketingOptOut).also { accounts[key] = Entry(it, password) }
    }

    @Synchronized
    fun signIn(email: String, password: String): Account {
        checkReachable()
        val entry = accounts[email.lowercase()]
        if (entry == null || entry.password != password) throw Refusal("invalid_credentials", "Wrong e-mail or password.")
        return entry.account
    }

    @Synchronized
    fun changePassword(userId: String, currentPassword: String, newPassword: String) {
        checkReachable()
        val entry = accounts.values.firstOrNull { it.account.id == userId }
        if (entry == null || entry.password != currentPassword) throw Refusal("wrong_password", "The current password is wrong.")
        entry.password = newPassword
    }

    fun signOut(userId: String) {
        checkReachable()
    }

    @Synchronized
    fun account(userId: String): Account? {
        checkReachable()
        return accounts.values.firstOrNull { it.account.id == userId }?.account
    }

    private fun checkReachable() {
        if (!reachable) throw IOException("account service unreachable")
    }
}
