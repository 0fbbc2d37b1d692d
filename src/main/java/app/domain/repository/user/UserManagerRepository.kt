/*
 * Keeps the signed-in account and the chosen newsstand in one SharedPreferences file, "session",
 * through UserManagerRepositoryImpl.
 */
package app.domain.repository.user

import android.content.Context
import com.audiencemedia.app489.R

interface UserManagerRepository {
    fun isUserLogged(): Boolean
    fun getUserId(): String
    fun getNewsstandId(): Int
    fun setNewsstandId(id: Int)
    fun getEmail(): String?
    fun signIn(userId: String, email: String)
    fun signOut()
}

/**
 * The signed-in session and the chosen newsstand (R.integer.newsstand_id until one is chosen), kept in SharedPreferences.
 */
class UserManagerRepositoryImpl(private val context: Context) : UserManagerRepository {
    private val prefs = context.getSharedPreferences("session", Context.MODE_PRIVATE)

    /**
     * Signed in means a user id is stored, whatever its value.
     */
    override fun isUserLogged() = prefs.contains(USER_ID)

    /**
     * Empty when signed out.
     */
    override fun getUserId(): String = prefs.getString(USER_ID, null).orEmpty()

    /**
     * Until setNewsstandId runs, the newsstand_id integer resource is the answer.
     */
    override fun getNewsstandId() = prefs.getInt(NEWSSTAND_ID, context.resources.getInteger(R.integer.newsstand_id))

    override fun setNewsstandId(id: Int) {
        prefs.edit().putInt(NEWSSTAND_ID, id).apply()
    }

    override fun getEmail(): String? = prefs.getString(EMAIL, null)

    override fun signIn(userId: String, email: String) {
        // apply updates the in-memory values at once and writes them to disk later.
        prefs.edit().putString(USER_ID, userId).putString(EMAIL, email).apply()
    }

    override fun signOut() {
        // Clears the whole file, so the chosen newsstand also reverts to the resource default.
        prefs.edit().clear().apply()
    }

    private companion object {
        const val USER_ID = "user_id"
        const val EMAIL = "email"
        const val NEWSSTAND_ID = "newsstand_id"
    }
}
