/*
 * Models the rows that PreferencesFragment renders: each subclass selects a row look and carries
 * its callbacks, while the base class holds the title and an optional second line.
 */
package app.profile.view

/** One row of a preferences list. */
abstract class PreferenceItem(val title: String, val description: String? = null)

class TitleItem(title: String) : PreferenceItem(title)

class ActionMenuItem(title: String, description: String? = null, val icon: ProfileIcon? = null,
                     val onClick: (() -> Unit)? = null) : PreferenceItem(title, description)

/**
 * Rendered as a switch: isOn is the initial state, and action receives each new state.
 */
class ThumbnailNavItem(title: String, description: String, val action: (Boolean) -> Unit,
                       val isOn: Boolean) : PreferenceItem(title, description)

/** A mode picked from [menuId]'s items or, without a menu, from [options]; [currentResId] is the selected id or value. */
class ReadingModeItem(title: String, description: String, val onMenuChangeListener: (Int) -> Unit,
                      val menuId: Int? = null, val options: List<ReadingModeOption> = emptyList(),
                      var currentResId: Int) : PreferenceItem(title, description)

class ReadingModeOption(val title: String, val value: Int)

class SyncLibraryItem(title: String, description: String, val onClickListener: () -> Unit) :
    PreferenceItem(title, description)

/**
 * The version is shown as the title and poweredBy as the second line.
 */
class AppVersionItem(val version: String, val poweredBy: String, val onVersionClick: () -> Unit) :
    PreferenceItem(version, poweredBy)

/**
 * Resource shows a drawable beside the title; Flag's text is placed in front of the title instead.
 */
sealed class ProfileIcon {
    class Resource(val drawableRes: Int) : ProfileIcon()
    class Flag(val icon: String) : ProfileIcon()
}
