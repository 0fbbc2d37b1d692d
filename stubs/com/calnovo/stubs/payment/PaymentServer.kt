// Stand-in for the payment service: the user's saved payment method and auto-renewable subscriptions.
package com.calnovo.stubs.payment

import java.io.IOException

object PaymentServer {
    var reachable: Boolean = true

    class NotFound(message: String) : Exception(message)

    data class PaymentProfile(
        val id: Long, val provider: String, val firstName: String?, val lastName: String?, val last4: String?,
        val email: String?, val address: String?, val city: String?, val provinceCode: String?, val countryCode: String?
    )

    /** Saved payment method by user id; at most one each. */
    val profiles = mutableMapOf(
        "1001" to PaymentProfile(501L, "Visa", "Jane", "Reader", "4242", null, "12 Sample Street", "Springfield", "IL", "US")
    )

    /** Names of the auto-renewable subscriptions by user id. */
    val subscriptions = mutableMapOf<String, List<String>>()

    fun paymentProfile(userId: String): PaymentProfile? {
        checkReachable()
        return profiles[userId]
    }

    fun deletePaymentProfile(userId: String, id: Long) {
        checkReachable()
        if (profiles[userId]?.id != id) throw NotFound("no payment method $id for user $userId")
        profiles.remove(userId)
    }

    fun autoRenewableSubscriptions(userId: String): List<String> {
        checkReachable()
        return subscriptions[userId].orEmpty()
    }

    private fun checkReachable() {
        if (!reachable) throw IOException("payment service unreachable")
    }
}
