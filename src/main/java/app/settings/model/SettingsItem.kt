/*
 * A settings row, given by its title, icon and type values.
 */
package app.settings.model

data class SettingsItem(val title: String, val icon: Int, val type: Int)
