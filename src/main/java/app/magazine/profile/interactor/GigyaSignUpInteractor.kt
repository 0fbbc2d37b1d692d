/*
 * Replaces the base sign-up step with a registration through the Gigya SDK, then stores the new
 * session locally.
 */
package app.magazine.profile.interactor

import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.domain.repository.user.UserManagerRepository
import com.calnovo.baseapplication.common.data.webservice.configuration.exception.GigyaException
import com.gigya.android.sdk.Gigya

/** Signs up through Gigya; its refusals become [GigyaException]s carrying the first field error (internal code "gigya_<code>"). */
class GigyaSignUpInteractor(
    configurationRepository: ConfigurationRepository,
    resourcesRepository: ResourcesRepository,
    userManagerRepository: UserManagerRepository
) : SignUpInteractor(configurationRepository, resourcesRepository, userManagerRepository) {

    override suspend fun doSignUp(
        email: String, password: String, optOutMarketing: Boolean, accountId: String?, firstName: String?, lastName: String?
    ) {
        // An empty account id is sent as null, the same as an absent one; the names go as given.
        val profile = mapOf("firstName" to firstName, "lastName" to lastName, "accountId" to accountId?.ifEmpty { null })
        // The email is trimmed both here and when stored, and the marketing flag is the inverse of
        // the opt-out.
        val response = Gigya.getInstance().register(email.trim(), password, profile, mapOf("marketing" to !optOutMarketing))
        response.error?.let { error ->
            val item = error.validationErrors.firstOrNull()
            // The first field error's code wins over the overall one, so field code 7 gives the
            // internal code "gigya_7"; with no field errors, the field code passed on is 0.
            val code = item?.errorCode ?: error.errorCode
            throw GigyaException(error.errorCode, item?.errorCode ?: 0, "gigya_$code", item?.message ?: error.message)
        }
        // Reached only when the response carries no error, and the session stores the returned
        // uid.
        userManagerRepository.signIn(response.uid!!, email.trim())
    }
}
