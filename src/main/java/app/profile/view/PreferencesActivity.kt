/*
 * Single-fragment host for every preferences screen: the intent extras become the fragment's
 * arguments, so the fragment picks its presenter from EXTRA_SCREEN. The title defaults to the
 * profile title when EXTRA_TITLE is absent.
 */
package app.profile.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.audiencemedia.app489.R
import com.calnovo.common.presentation.view.MainCoordinatorLayoutListener

/** Hosts one preferences list; EXTRA_SCREEN names the [app.profile.view.screen.PreferencesScreen], none = profile. */
class PreferencesActivity : AppCompatActivity(), MainCoordinatorLayoutListener {

    private lateinit var fragment: PreferencesFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences)
        title = intent.getStringExtra(EXTRA_TITLE) ?: getString(R.string.profile_title)
        // After recreation the fragment manager has already restored the fragment, so it is found
        // and reused instead of a second one being added.
        fragment = supportFragmentManager.findFragmentById(R.id.preferences_container) as? PreferencesFragment
            ?: PreferencesFragment().also {
                it.arguments = intent.extras
                // commitNow attaches the fragment synchronously, so fragment is usable as soon as
                // onCreate returns.
                supportFragmentManager.beginTransaction().add(R.id.preferences_container, it).commitNow()
            }
    }

    // Back from sign-in or a sub-screen: the rows follow the current session and settings.
    override fun onRestart() {
        super.onRestart()
        fragment.presenter.onRefresh()
    }

    /**
     * Returns the coordinator view from the activity layout to callers of
     * MainCoordinatorLayoutListener.
     */
    override fun getMainCoordinatorLayout(): View = findViewById(R.id.preferences_coordinator)

    companion object {
        const val EXTRA_TITLE = "EXTRA_TITLE"
        const val EXTRA_SCREEN = "EXTRA_SCREEN"
    }
}
