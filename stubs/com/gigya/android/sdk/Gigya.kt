// Stand-in for the Gigya (customer identity) Android SDK: an in-memory account registry with one session.
package com.gigya.android.sdk

import java.util.UUID

class GigyaValidationError(val fieldName: String, val errorCode: Int, val message: String)
class GigyaError(val errorCode: Int, val message: String, val validationErrors: List<GigyaValidationError>)
class GigyaResponse(val uid: String?, val error: GigyaError?)

class Gigya private constructor() {
    private class Account(val uid: String, val password: String, val profile: Map<String, String?>, val data: Map<String, Any?>)

    private val accounts = mutableMapOf<String, Account>()
    var sessionUid: String? = null
        private set

    /** Registers and logs in a new account; a taken e-mail is refused with 400009 / 400003. */
    @Synchronized
    fun register(email: String, password: String, profile: Map<String, String?>, data: Map<String, Any?>): GigyaResponse {
        // Registration is answered at once from an in-process map, unlike the Gigya SDK, whose
        // register call goes to the server and reports through a callback.
        val key = email.lowercase()
        if (key in accounts) {
            return GigyaResponse(null, GigyaError(400009, "Validation error",
                listOf(GigyaValidationError("email", 400003, "Email already exists"))))
        }
        val account = Account(UUID.randomUUID().toString(), password, profile, data)
        accounts[key] = account
        sessionUid = account.uid
        return GigyaResponse(account.uid, null)
    }

    fun logout() {
        sessionUid = null
    }

    companion object {
        private val instance = Gigya()

        @JvmStatic
        fun getInstance() = instance
    }
}
