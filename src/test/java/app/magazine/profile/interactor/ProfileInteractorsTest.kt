/*
 * Exercises the profile interactors directly, using a UserManagerRepositoryImpl built on the
 * Robolectric context. Preferences and test mode are written and then read back, in places by a
 * fresh interactor, to show the values are stored rather than kept in one instance. The network
 * tests turn off AccountServer or NewsstandServer reachability, or clear the shadow
 * ConnectivityManager's active network. reset restores both reachability flags after each test.
 */
package app.magazine.profile.interactor

import android.content.Context
import android.net.ConnectivityManager
import app.configuration.repository.ConfigurationRepositoryImpl
import app.domain.repository.user.UserManagerRepositoryImpl
import com.calnovo.common.domain.exception.CalnovoErrorType
import com.calnovo.sdk.presentation.reader.view.custom.AutoDeleteMode
import com.calnovo.sdk.presentation.reader.view.custom.ReadMode
import com.calnovo.stubs.account.AccountServer
import com.calnovo.stubs.newsstand.NewsstandServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProfileInteractorsTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val session = UserManagerRepositoryImpl(context)

    @After
    fun reset() {
        AccountServer.reachable = true
        NewsstandServer.reachable = true
    }

    @Test
    fun preferencesAreSavedAndReadBack() {
        val preferences = PreferencesInteractor(context, session)
        // Before any save, the defaults are PDF reading mode and no auto-delete.
        assertEquals(ReadMode.PDF.value, preferences.getDefaultReadingMode())
        assertEquals(AutoDeleteMode.NEVER, preferences.getAutoDeleteMode())
        preferences.saveDefaultReadingMode(ReadMode.TEXT)
        preferences.saveAutoDeleteMode(AutoDeleteMode.MONTH)
        preferences.saveEnableThumbnailNavigation(false)
        preferences.saveDownloadUsingCellular(true)
        val reread = PreferencesInteractor(context, session)
        assertEquals(ReadMode.TEXT.value, reread.getDefaultReadingMode())
        assertEquals(AutoDeleteMode.MONTH, reread.getAutoDeleteMode())
        assertFalse(reread.enableThumbnailNavigation)
        assertTrue(reread.getDownloadUsingCellular())
        // The available reading modes are a fixed list; saving TEXT as the default does not change
        // it.
        assertEquals(listOf("pdf", "html"), reread.getReadingModes())
    }

    @Test
    fun testModeToggles() {
        val settings = SettingsInteractor(context, session)
        assertFalse(settings.isTestModeEnabled())
        settings.enableTestMode()
        assertTrue(SettingsInteractor(context, session).isTestModeEnabled())
        settings.disableTestMode()
        assertFalse(settings.isTestModeEnabled())
    }

    @Test
    fun offlineWithoutActiveNetwork() {
        val settings = SettingsInteractor(context, session)
        // Robolectric starts with an active network, so the first check reports connected.
        assertTrue(settings.isConnectedToInternet())
        shadowOf(context.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertFalse(settings.isConnectedToInternet())
    }

    @Test
    fun logoutEndsTheSessionUnlessTheAccountServerIsUnreachable() = runBlocking {
        session.signIn("1001", "reader@example.com")
        val profile = UserProfileInteractor(session, ConfigurationRepositoryImpl(context.resources))
        AccountServer.reachable = false
        // A failed logout surfaces as NetworkError and keeps the user signed in; the session is
        // cleared only by the later successful call.
        assertTrue(runCatching { profile.logoutUser() }.exceptionOrNull() is CalnovoErrorType.NetworkError)
        assertTrue(session.isUserLogged())
        AccountServer.reachable = true
        profile.logoutUser()
        assertFalse(session.isUserLogged())
    }

    @Test
    fun currentNewsstandOrNetworkError() = runBlocking {
        val newsstands = NewsstandsInteractor(session)
        // The current newsstand's id must equal the id stored in the session.
        assertEquals(session.getNewsstandId(), newsstands.getCurrentNewsstand().id)
        NewsstandServer.reachable = false
        assertTrue(runCatching { newsstands.getCurrentNewsstand() }.exceptionOrNull() is CalnovoErrorType.NetworkError)
    }
}
