/*
 * Maps a configured sign-up option name to a list view type, ignoring case; any unknown name gives
 * -1.
 */
package app.authentication.signup.mapper

const val AUTH_VIEW_TYPE_UNKNOWN = -1
const val AUTH_VIEW_TYPE_FACEBOOK = 1

/** The auth-options list's view type for a configured sign-up option. */
fun toAuthViewType(option: String): Int = when (option.lowercase()) {
    "facebook" -> AUTH_VIEW_TYPE_FACEBOOK
    else -> AUTH_VIEW_TYPE_UNKNOWN
}
