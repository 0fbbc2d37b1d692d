/*
 * Validates sign-up form fields, reads configuration-driven text overrides and performs the
 * account-server sign-up. The sign-up maps its failures to CalnovoErrorType and signs the new
 * account in only on success.
 */
package app.magazine.profile.interactor

import app.authentication.signup.mapper.toAuthViewType
import app.common.domain.texts.OverridableText
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.domain.repository.user.UserManagerRepository
import com.audiencemedia.app489.R
import com.calnovo.common.domain.exception.CalnovoErrorType
import com.calnovo.stubs.account.AccountServer
import com.calnovo.stubs.newsstand.NewsstandServer
import java.io.IOException

private val EMAIL_PATTERN = Regex("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$")

/** Sign-up rules and the account-service sign-up; the signed-up user is signed in. */
open class SignUpInteractor(
    protected val configurationRepository: ConfigurationRepository,
    protected val resourcesRepository: ResourcesRepository,
    protected val userManagerRepository: UserManagerRepository
) {
    fun validateEmail(email: String) = EMAIL_PATTERN.matches(email.trim())

    fun validateFirstName(firstName: String) = firstName.isNotBlank()

    fun validateLastName(lastName: String) = lastName.isNotBlank()

    // Returns the resource id, not the pattern text; the caller resolves it and hands the text to
    // validatePassword as rule.
    fun passwordValidationRule() = R.string.password_validation_rule

    // The rule is compiled on every call and must match the whole password; an invalid pattern
    // makes the Regex constructor throw.
    fun validatePassword(password: String, rule: String) = Regex(rule).matches(password)

    fun matchPasswords(password: String, passwordConfirmation: String) = password == passwordConfirmation

    fun getProperAuthOptions(): List<Int> =
        if (configurationRepository.isFacebookSupported()) listOf(toAuthViewType("facebook")) else emptyList()

    fun overrideLegalText() = overridden(R.string.sign_up_override_legal_text)

    fun overrideOptInText() = overridden(R.string.sign_up_override_opt_in_text)

    /** "NAME=text" entries separated by '|', NAME being an [OverridableText]; null when none are set. */
    fun overrideTexts(): Map<OverridableText, String>? =
        resourcesRepository.getString(R.string.sign_up_override_texts).split('|')
            .mapNotNull { entry ->
                val (name, text) = entry.split('=', limit = 2).takeIf { it.size == 2 } ?: return@mapNotNull null
                // Only names that exactly match an entry after trimming count; unknown names are
                // dropped. Example: " X = Hi |junk|Y=a=b" yields X to "Hi" and Y to "a=b" when X
                // and Y are entries, and "junk" is skipped because it has no '='. An empty
                // resource splits into one empty entry, so the map is empty and null is returned.
                // A repeated name keeps its last text.
                OverridableText.entries.firstOrNull { it.name == name.trim() }?.let { it to text.trim() }
            }.toMap().ifEmpty { null }

    suspend fun currentNewsstandRequiresExplicitConsent() =
        NewsstandServer.newsstand(userManagerRepository.getNewsstandId()).requiresExplicitConsent

    open suspend fun doSignUp(
        email: String, password: String, optOutMarketing: Boolean, accountId: String?, firstName: String?, lastName: String?
    ) {
        val account = try {
            // The email is trimmed as in validateEmail, and an empty accountId is sent as null.
            AccountServer.signUp(email.trim(), password, firstName, lastName, accountId?.ifEmpty { null }, optOutMarketing)
        } catch (e: IOException) {
            throw CalnovoErrorType.NetworkError(e)
        } catch (e: AccountServer.Refusal) {
            throw CalnovoErrorType.ApiError(e.code, e.message)
        }
        // Reached only when signUp returned normally, so a refused or failed sign-up never changes
        // the local session.
        userManagerRepository.signIn(account.id, account.email)
    }

    // Yields resId only when its text is non-blank, otherwise null.
    private fun overridden(resId: Int) = resId.takeIf { resourcesRepository.getString(it).isNotBlank() }
}
