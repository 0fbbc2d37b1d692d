/*
 * Answers the sign-up screen's publisher name and legal links, reading the name from resources and
 * the URLs from ConfigurationRepository.
 */
package app.magazine.profile.interactor

import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import com.audiencemedia.app489.R
import javax.inject.Inject

/** The publisher and legal-link settings the sign-up screen shows. */
class AuthenticationConfigurationInteractor @Inject constructor(
    private val configurationRepository: ConfigurationRepository,
    private val resourcesRepository: ResourcesRepository
) {
    fun getPublisherName(): String = resourcesRepository.getString(R.string.publisher_name)

    /**
     * A name made only of spaces counts as missing.
     */
    fun existsPublisherName() = getPublisherName().isNotBlank()

    /**
     * True only for a non-blank custom value, which getPrivacyPolicyUrl then returns.
     */
    fun hasCustomPrivacyPolicyUrl() = configurationRepository.getCustomPrivacyPolicyUrl().isNotBlank()

    fun hasCustomTermsOfServiceUrl() = configurationRepository.getCustomTermsOfServiceUrl().isNotBlank()

    /**
     * The custom URL when one is set, else the default.
     */
    fun getPrivacyPolicyUrl() = configurationRepository.getPrivacyPolicyUrl()

    fun getTermsOfServiceUrl() = configurationRepository.getTermsOfServiceUrl()
}
