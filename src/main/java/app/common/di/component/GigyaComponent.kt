/*
 * Dagger component that injects SignUpFragment like AuthenticationComponent does, but
 * GigyaAuthenticationModule makes its SignUpInteractor the Gigya subclass.
 */
package app.common.di.component

import app.common.di.FragmentScope
import app.common.di.module.FragmentModule
import app.common.di.module.GigyaAuthenticationModule
import app.ui.di.component.ApplicationComponent
import authentication.signup.view.SignUpFragment
import dagger.Component

@FragmentScope
@Component(dependencies = [ApplicationComponent::class], modules = [GigyaAuthenticationModule::class, FragmentModule::class])
interface GigyaComponent {
    fun inject(fragment: SignUpFragment)
}
