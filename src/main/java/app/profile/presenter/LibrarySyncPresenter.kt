/*
 * Presenter for a library sync screen that answers three user actions, either by routing through
 * the navigators or by calling back into LibrarySyncView. Help and sync both check internet
 * connectivity through SettingsInteractor and call the view's onNetworkError when offline. Opening
 * the library needs no check.
 */
package app.profile.presenter

import app.core.coroutines.CoroutineDispatchers
import app.core.presentation.presenter.BasePresenter
import app.magazine.profile.interactor.SettingsInteractor
import app.navigation.AppNavigator
import app.profile.view.LibrarySyncContract
import app.profile.view.LibrarySyncView
import app.zendesk.navigator.ZendeskNavigator
import com.audiencemedia.app489.R

class LibrarySyncPresenter(
    private val view: LibrarySyncView,
    private val settingsInteractor: SettingsInteractor,
    private val appNav: AppNavigator,
    private val zendeskNav: ZendeskNavigator,
    private val coroutineDispatchers: CoroutineDispatchers
) : BasePresenter(), LibrarySyncContract {

    override fun goToFaqsAndHelp() {
        // Device metadata is loaded first, and connectivity is checked only in onSuccess. The help
        // screen receives that metadata as its last argument.
        runTask(
            { settingsInteractor.getDeviceMetadata() },
            onSuccess = {
                if(settingsInteractor.isConnectedToInternet()) {
                    zendeskNav.navigateToHelp(
                        R.string.zendesk_label,
                        R.string.zendesk_url,
                        R.string.application_name,
                        R.string.zendesk_application_id,
                        R.string.zendesk_oauth_client_id,
                        R.array.zendesk_category_list,
                        R.bool.zendesk_show_contact_us,
                        it
                    )
                } else {
                    view.onNetworkError()
                }
            },
            dispatchers = coroutineDispatchers
        )
    }

    override fun goToLibrary() {
        // The integer is passed to the navigator unchanged.
        appNav.navigateToHomeAndSelectLibraryTab(1008)
    }

    override fun startLibrarySync() {
        // Connectivity is checked before launching, so when offline the view shows the network
        // error instead of starting the sync service.
        if(settingsInteractor.isConnectedToInternet()) view.launchSyncService()
        else view.onNetworkError()
    }
}
