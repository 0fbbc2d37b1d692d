/*
 * Robolectric tests of SignUpPresenter and SignUpInteractor against the real application
 * component, replacing only the pieces each case varies. The view and the navigator are dynamic
 * proxies that log every call into calls, so assertions compare the exact call sequence.
 * Configuration and resources are delegating objects that override just the custom URLs and the
 * chosen strings, and the interactor's doSignUp is replaced to log and optionally throw. All
 * dispatchers are Unconfined, so the presenter's coroutines finish before each call returns.
 */
package app.authentication.signup.presenter

import app.common.domain.texts.OverridableText
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.core.coroutines.CoroutineDispatchers
import app.magazine.profile.interactor.AuthenticationConfigurationInteractor
import app.magazine.profile.interactor.AuthenticationTrackingInteractor
import app.magazine.profile.interactor.SignUpInteractor
import app.navigation.AppNavigator
import authentication.signup.view.SignUpContract
import com.audiencemedia.app489.R
import com.calnovo.baseapplication.common.data.webservice.configuration.exception.GigyaException
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

@RunWith(RobolectricTestRunner::class)
class SignUpPresenterTest {
    /**
     * Built by CalnovoApplication.onCreate, which Robolectric runs for each test.
     */
    private val component = (RuntimeEnvironment.getApplication() as CalnovoApplication).applicationComponent
    /**
     * Shared call log; each case clears it before acting.
     */
    private val calls = mutableListOf<String>()

    /**
     * Proxies interface T and logs each call as its name, plus its comma-joined arguments in
     * parentheses when it has any, such as showLoading or showPublisherLegalInformation(1,2).
     */
    private inline fun <reified T> recorder(): T = Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, m, a ->
        calls += m.name + (a?.joinToString(",", "(", ")") ?: "")
        // String-returning methods answer src, and any other return type gets null.
        if (m.returnType == String::class.java) "src" else null
    } as T

    private fun resources(vararg values: Pair<Int, String>) = object : ResourcesRepository by component.resourcesRepository() {
        // Listed ids answer the given text, and all other ids fall back to the real resources.
        override fun getString(id: Int) = values.toMap()[id] ?: component.resourcesRepository().getString(id)
    }

    /**
     * By default there are no custom URLs, the real resources are used and sign-up succeeds.
     */
    private fun presenter(
        privacyUrl: String = "", termsUrl: String = "", res: ResourcesRepository = resources(),
        failure: Throwable? = null
    ): SignUpPresenter {
        val conf = object : ConfigurationRepository by component.configurationRepository() {
            override fun getCustomPrivacyPolicyUrl() = privacyUrl
            override fun getCustomTermsOfServiceUrl() = termsUrl
        }
        val interactor = object : SignUpInteractor(conf, res, component.userManagerRepository()) {
            override suspend fun doSignUp(email: String, password: String, optOutMarketing: Boolean, accountId: String?,
                                          firstName: String?, lastName: String?) {
                calls += "doSignUp"; failure?.let { throw it }
            }
        }
        // Unconfined runs launched coroutines at once on the calling thread, so calls is complete
        // when the presenter method returns.
        val now = Dispatchers.Unconfined
        return SignUpPresenter(recorder<SignUpContract>(), interactor, AuthenticationTrackingInteractor(component.analyticsRepository()),
            AuthenticationConfigurationInteractor(conf, res), res, recorder<AppNavigator>(), CoroutineDispatchers(now, now, now))
    }

    @Test
    fun publisherLegalTextFollowsTheCustomUrlRulesAndOverrides() {
        val publisher = R.string.publisher_name to "Acme"
        val override = R.string.sign_up_override_legal_text to "Ours: %s"
        // Each row pairs a privacy URL, a terms URL and resources with the expected legal text. A
        // terms URL alone changes nothing, a privacy URL alone picks the privacy text, both pick
        // the combined text, and the override string wins over the URLs. Every row supplies a
        // publisher name.
        listOf(
            Triple("", "", resources(publisher)) to R.string.sign_up_terms_and_conditions_publisher,
            Triple("", "https://t", resources(publisher)) to R.string.sign_up_terms_and_conditions_publisher,
            Triple("https://p", "", resources(publisher)) to R.string.sign_up_privacy_policy_publisher,
            Triple("https://p", "https://t", resources(publisher)) to R.string.sign_up_terms_and_conditions_privacy_policy_publisher,
            Triple("https://p", "", resources(publisher, override)) to R.string.sign_up_override_legal_text
        ).forEach { (setting, legal) ->
            calls.clear()
            presenter(setting.first, setting.second, setting.third).checkExistsPublisherName()
            // The legal text must be the only view call, always paired with the publisher opt-in
            // text.
            assertEquals(listOf("showPublisherLegalInformation($legal,${R.string.sign_up_opt_in_publisher})"), calls)
        }
    }

    @Test
    fun otherGigyaRefusalsAndOtherFailuresAreUnexpected() {
        // Each failure gets a fresh presenter and a cleared log; the form data is valid and the
        // two passwords match.
        val fail = { t: Throwable -> calls.clear(); presenter(failure = t).signUpProcess("a@example.com", "Secret123", "Secret123", true, "", null, null) }
        fail(GigyaException(400009, 400006, "gigya_400006", "Invalid"))
        // Expected order: loading shown, sign-up attempted, loading hidden, then the generic
        // error.
        assertEquals(listOf("showLoading", "doSignUp", "hideLoading", "onUnexpectedError"), calls)
        fail(IllegalStateException())
        // A failure that is not a GigyaException ends the same way.
        assertEquals("onUnexpectedError", calls.last())
    }

    @Test
    fun textOverridesAreReadFromTheSettingAndAbsentWhenEmpty() {
        val users = component.userManagerRepository()
        // Entries are split on the bar and keys and values are trimmed, while unknown keys such as
        // NOPE are dropped, so this setting yields TITLE to Join us and EMAIL_TIP to Mail.
        val res = resources(R.string.sign_up_override_texts to "TITLE=Join us| NOPE=x |EMAIL_TIP = Mail")
        assertEquals(mapOf(OverridableText.TITLE to "Join us", OverridableText.EMAIL_TIP to "Mail"),
            SignUpInteractor(component.configurationRepository(), res, users).overrideTexts())
        // With no override setting given, the real resource value applies and the result must be
        // null, not an empty map.
        assertNull(SignUpInteractor(component.configurationRepository(), resources(), users).overrideTexts())
    }
}
