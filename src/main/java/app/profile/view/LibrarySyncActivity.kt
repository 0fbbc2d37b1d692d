/*
 * Hosts the library sync screen: it wires three buttons to LibrarySyncPresenter and carries out
 * the presenter's requests to start LibrarySyncService or to report a network error. The presenter
 * is built in onCreate from the application component and released in onDestroy.
 */
package app.profile.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigatorImpl
import app.profile.presenter.LibrarySyncPresenter
import app.zendesk.navigator.ZendeskNavigator
import com.audiencemedia.app489.R
import com.calnovo.base.presentation.extensions.showSnackbar
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.google.android.material.snackbar.Snackbar

class LibrarySyncActivity : AppCompatActivity(), LibrarySyncView {

    private lateinit var presenter: LibrarySyncPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_library_sync)
        setTitle(R.string.profile_preferences_library_sync_title)
        val component = (application as CalnovoApplication).applicationComponent
        // Requires the application to be a CalnovoApplication; the same user repository is passed
        // to SettingsInteractor.
        presenter = LibrarySyncPresenter(this, SettingsInteractor(this, component.userManagerRepository()), AppNavigatorImpl(this),
            ZendeskNavigator(this), component.coroutineDispatchers())
        onClick(R.id.library_sync_faq) { presenter.goToFaqsAndHelp() }
        onClick(R.id.library_sync_library) { presenter.goToLibrary() }
        onClick(R.id.library_sync_start) { presenter.startLibrarySync() }
    }

    /**
     * Throws if the layout lacks the id, because findViewById then returns null.
     */
    private fun onClick(id: Int, action: () -> Unit) = findViewById<View>(id).setOnClickListener { action() }

    override fun launchSyncService() {
        // Starts the service without binding; the service stops itself after copying the issues.
        startService(Intent(this, LibrarySyncService::class.java))
    }

    override fun onNetworkError() {
        showSnackbar(getString(R.string.generic_network_error_message), Snackbar.LENGTH_LONG,
            resources.getInteger(R.integer.snackbar_max_lines))?.show()
    }

    override fun onDestroy() {
        // The presenter is released before the activity's own teardown runs.
        presenter.onDestroy()
        super.onDestroy()
    }
}
