/*
 * Names the sign-up heading, description, button and four field tips.
 */
package app.common.domain.texts

/** Sign-up texts a configuration may replace. */
enum class OverridableText {
    TITLE, DESCRIPTION, CREATE_ACCOUNT, EMAIL_TIP, FIRST_NAME_TIP, LAST_NAME_TIP, PASSWORD_TIP, CONFIRM_PASSWORD_TIP
}
