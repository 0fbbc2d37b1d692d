/*
 * Supplies the sign-up view as the SignUpContract the presenter talks to, together with a base
 * SignUpInteractor built from the configuration, resources and user repositories, which the
 * component's dependency must provide.
 */
package app.common.di.module

import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.domain.repository.user.UserManagerRepository
import app.magazine.profile.interactor.SignUpInteractor
import authentication.signup.view.SignUpContract
import authentication.signup.view.SignUpView
import dagger.Module
import dagger.Provides

@Module
class AuthenticationModule(private val signUpView: SignUpView) {

    @Provides
    fun provideSignUpContract(): SignUpContract = signUpView

    @Provides
    fun provideSignUpInteractor(
        configurationRepository: ConfigurationRepository,
        resourcesRepository: ResourcesRepository,
        userManagerRepository: UserManagerRepository
    ) = SignUpInteractor(configurationRepository, resourcesRepository, userManagerRepository)
}
