// Stand-in for the app store's billing service: nothing can be bought here, so it always answers unpaid.
package com.calnovo.stubs.billing

object BillingStore {
    fun purchase(productId: String): Boolean = false

    fun restorePurchases(userId: String): List<String> = emptyList()
}
