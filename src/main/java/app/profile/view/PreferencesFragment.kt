/*
 * Renders every preferences screen as a vertical list of inflated rows and acts as the view for
 * whichever NavigationListPresenter the EXTRA_SCREEN argument selects. The presenter is created
 * lazily from the application component on first access. It pushes rows back through setup and
 * drives loading, error snackbars, test-mode messages and the sign-out dialog through the view
 * interfaces. Row clicks and switch changes call the lambdas carried by each PreferenceItem, so
 * all behaviour stays in the presenter.
 */
package app.profile.view

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import app.core.ui.extensions.gone
import app.core.ui.extensions.visible
import app.magazine.data.region.RegionsRepository
import app.magazine.profile.interactor.AuthenticationTrackingInteractor
import app.magazine.profile.interactor.NewsstandsInteractor
import app.magazine.profile.interactor.PreferencesInteractor
import app.magazine.profile.interactor.SettingsInteractor
import app.magazine.profile.interactor.UserProfileInteractor
import app.navigation.AppNavigatorImpl
import app.profile.presenter.AboutPresenter
import app.profile.presenter.AccountPresenter
import app.profile.presenter.HowToNavigatePresenter
import app.profile.presenter.LibraryPreferencesPresenter
import app.profile.presenter.NavigationListPresenter
import app.profile.presenter.NotificationsPresenter
import app.profile.presenter.PreferencesMenuPresenter
import app.profile.presenter.PreferencesPresenter
import app.profile.presenter.ProfilePresenter
import app.profile.presenter.ReaderPreferencesPresenter
import app.profile.presenter.SupportPresenter
import app.profile.presenter.UserIdPresenter
import app.profile.view.screen.PreferencesScreen
import app.profile.view.screen.SignOutDialogView
import app.ui.base.fragment.BaseFragment
import app.zendesk.navigator.ZendeskNavigator
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.presentation.profile.model.mapping.DeviceMetadataMapper
import com.calnovo.sdk.domain.interactor.ReaderCustomizationInteractor

class PreferencesFragment : BaseFragment<NavigationListPresenter>(), PreferencesView, AppVersionView,
    SignOutDialogView {

    /**
     * Lazy, so requireContext and requireActivity run only once the fragment is attached, on first
     * use in onViewCreated.
     */
    override val presenter: NavigationListPresenter by lazy { createPresenter() }

    private lateinit var list: LinearLayout
    private lateinit var progress: View

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_preferences, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        list = view.findViewById(R.id.preferences_list)
        progress = view.findViewById(R.id.preferences_progress)
        (presenter as? ProfilePresenter)?.let { profile ->
            view.findViewById<View>(R.id.preferences_open_preferences).apply {
                // The open-preferences control is made visible only on the profile screen; other
                // screens leave it as the layout defines it.
                visible()
                setOnClickListener { profile.onPreferencesClicked() }
            }
            profile.trackProfileScreenEvent()
        }
        // Called last, after the list and progress views are bound and the profile extras are set
        // up.
        presenter.onViewCreated()
    }

    private fun createPresenter(): NavigationListPresenter {
        val c = applicationComponent()
        val res = c.resourcesRepository()
        val conf = c.configurationRepository()
        val analytics = c.analyticsRepository()
        val dispatchers = c.coroutineDispatchers()
        val user = c.userManagerRepository()
        val context = requireContext()
        val nav = AppNavigatorImpl(requireActivity())
        val settings = SettingsInteractor(context, user)
        val preferences = PreferencesInteractor(context, user)
        // An unknown screen name makes valueOf throw IllegalArgumentException; a missing name
        // selects the profile presenter.
        val screen = arguments?.getString(PreferencesActivity.EXTRA_SCREEN)?.let { PreferencesScreen.valueOf(it) }
        return when (screen) {
            null -> ProfilePresenter(this, res, user, NewsstandsInteractor(user),
                conf, settings, analytics, nav, RegionsRepository(), dispatchers)
            PreferencesScreen.ACCOUNT -> AccountPresenter(this, conf, res, settings,
                UserProfileInteractor(user, conf), analytics, nav, dispatchers)
            PreferencesScreen.USER_ID -> UserIdPresenter(this, user, conf, settings, analytics, nav, dispatchers)
            PreferencesScreen.PREFERENCES -> PreferencesMenuPresenter(this, conf, res, settings, preferences, analytics, nav, dispatchers)
            PreferencesScreen.LIBRARY_STORAGE -> LibraryPreferencesPresenter(this, res, preferences, conf, settings, analytics, nav, dispatchers)
            PreferencesScreen.DOWNLOAD_OPTIONS -> PreferencesPresenter(this, res, conf, settings, analytics, nav, preferences, dispatchers)
            PreferencesScreen.READER -> ReaderPreferencesPresenter(this, res, conf, settings, analytics, nav, preferences, dispatchers)
            // Notifications use their own private "notifications" preferences file, separate from
            // the "settings" file used by SettingsInteractor.
            PreferencesScreen.NOTIFICATIONS -> NotificationsPresenter(this, res, preferences,
                context.getSharedPreferences("notifications", Context.MODE_PRIVATE), conf, settings, analytics, nav, dispatchers)
            PreferencesScreen.SUPPORT -> SupportPresenter(this, conf, res, settings, ZendeskNavigator(requireActivity()), analytics,
                DeviceMetadataMapper(), nav, dispatchers)
            PreferencesScreen.HOW_TO_NAVIGATE -> HowToNavigatePresenter(this, res, conf, settings, analytics, nav,
                ReaderCustomizationInteractor(), dispatchers)
            PreferencesScreen.ABOUT -> AboutPresenter(this, conf, res, analytics, settings,
                AuthenticationTrackingInteractor(analytics), nav, dispatchers)
        }
    }

    override fun setup(items: List<PreferenceItem?>) {
        // Each call rebuilds the whole list, so a refresh replaces the old rows together with
        // their listeners.
        list.removeAllViews()
        // Null items are skipped here, which lets presenters return placeholders for rows that do
        // not apply.
        items.filterNotNull().forEach { list.addView(row(it)) }
    }

    private fun row(item: PreferenceItem): View {
        val row = layoutInflater.inflate(R.layout.item_preferences_row, list, false)
        val title = row.findViewById<TextView>(R.id.preferences_row_title)
        title.text = item.title
        // An empty description keeps the second line hidden.
        item.description?.takeIf { it.isNotEmpty() }?.let {
            row.findViewById<TextView>(R.id.preferences_row_description).apply { text = it; visible() }
        }
        when (item) {
            is TitleItem -> title.setTypeface(null, Typeface.BOLD)
            is ActionMenuItem -> {
                val icon = row.findViewById<ImageView>(R.id.preferences_row_icon)
                when (val i = item.icon) {
                    is ProfileIcon.Resource -> icon.apply { setImageResource(i.drawableRes); visible() }
                    is ProfileIcon.Flag -> title.text = "${i.icon} ${item.title}"
                    null -> Unit
                }
                // Rows without onClick get no listener and do nothing when tapped.
                item.onClick?.let { onClick -> row.setOnClickListener { onClick() } }
            }
            is ThumbnailNavItem -> row.findViewById<SwitchCompat>(R.id.preferences_row_switch).apply {
                visible()
                isChecked = item.isOn
                // The listener is set after isChecked, so showing the initial state does not call
                // action.
                setOnCheckedChangeListener { _, checked -> item.action(checked) }
            }
            is ReadingModeItem -> row.setOnClickListener { showModes(row, item) }
            is SyncLibraryItem -> row.setOnClickListener { item.onClickListener() }
            is AppVersionItem -> row.setOnClickListener { item.onVersionClick() }
        }
        return row
    }

    /**
     * Builds the menu fresh on every tap: first the menuId items, then each option with its value
     * as the item id, with group NONE made single-choice. Example: options ("Single", 1) and
     * ("Double", 2) with currentResId 2 open with "Double" checked.
     */
    private fun showModes(anchor: View, item: ReadingModeItem) = PopupMenu(requireContext(), anchor).run {
        item.menuId?.let { menuInflater.inflate(it, menu) }
        item.options.forEach { menu.add(Menu.NONE, it.value, Menu.NONE, it.title) }
        menu.setGroupCheckable(Menu.NONE, true, true)
        // An id that is absent from the menu gives null, and nothing is checked.
        menu.findItem(item.currentResId)?.isChecked = true
        setOnMenuItemClickListener {
            // Storing the pick in the item lets the next popup open with it checked without
            // rebuilding the rows.
            item.currentResId = it.itemId
            item.onMenuChangeListener(it.itemId)
            // Returning true marks the click as handled.
            true
        }
        show()
    }

    /**
     * Every preferences screen reports the same source screen value, whichever presenter is
     * active.
     */
    override fun getSourceScreen(): String = getString(R.string.an_value_payment_info_source_screen_settings)

    override fun showLoading() = progress.visible()

    override fun hideLoading() = progress.gone()

    override fun onNetworkError() = showSnackbar(getString(R.string.generic_network_error_message))

    override fun onUnexpectedError() = showSnackbar(getString(R.string.unexpected_error))

    override fun stopLibrarySync() {
        // Stops LibrarySyncService; stopping a service that is not running has no effect.
        requireContext().stopService(Intent(requireContext(), LibrarySyncService::class.java))
    }

    override val version: String
        get() = requireContext().run { packageManager.getPackageInfo(packageName, 0).versionName } ?: ""

    override fun showTestModeEnabled() = showSnackbar(getString(R.string.test_mode_enabled))

    override fun showTestModeDisabled() = showSnackbar(getString(R.string.test_mode_disabled))

    override fun showSignOutDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.sign_out_confirmation)
            .setPositiveButton(R.string.profile_account_signout) { _, _ -> (presenter as? AccountPresenter)?.signOut() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
