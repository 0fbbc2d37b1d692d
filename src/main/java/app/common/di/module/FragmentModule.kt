/*
 * Supplies what the sign-up presenter needs from the fragment: a navigator on its activity and the
 * presenter itself, built from bindings that the other modules and the application component
 * provide.
 */
package app.common.di.module

import androidx.fragment.app.Fragment
import app.authentication.signup.presenter.SignUpPresenter
import app.configuration.repository.resources.ResourcesRepository
import app.core.coroutines.CoroutineDispatchers
import app.magazine.profile.interactor.AuthenticationConfigurationInteractor
import app.magazine.profile.interactor.AuthenticationTrackingInteractor
import app.magazine.profile.interactor.SignUpInteractor
import app.navigation.AppNavigator
import app.navigation.AppNavigatorImpl
import authentication.signup.view.SignUpContract
import dagger.Module
import dagger.Provides

@Module
class FragmentModule(private val fragment: Fragment) {

    @Provides
    fun provideAppNavigator(): AppNavigator = AppNavigatorImpl(fragment.requireActivity())

    @Provides
    fun provideSignUpPresenter(
        signUpContract: SignUpContract,
        signUpInteractor: SignUpInteractor,
        trackingInteractor: AuthenticationTrackingInteractor,
        configurationInteractor: AuthenticationConfigurationInteractor,
        resourcesRepository: ResourcesRepository,
        navigator: AppNavigator,
        dispatchers: CoroutineDispatchers
    ) = SignUpPresenter(
        signUpContract, signUpInteractor, trackingInteractor, configurationInteractor, resourcesRepository, navigator, dispatchers
    )
}
