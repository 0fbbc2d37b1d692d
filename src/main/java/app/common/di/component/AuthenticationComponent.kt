/*
 * Dagger component that injects SignUpFragment with the base sign-up interactor, combining
 * AuthenticationModule and FragmentModule with the bindings ApplicationComponent exposes.
 */
package app.common.di.component

import app.common.di.FragmentScope
import app.common.di.module.AuthenticationModule
import app.common.di.module.FragmentModule
import app.ui.di.component.ApplicationComponent
import authentication.signup.view.SignUpFragment
import dagger.Component

@FragmentScope
@Component(dependencies = [ApplicationComponent::class], modules = [AuthenticationModule::class, FragmentModule::class])
interface AuthenticationComponent {
    fun inject(fragment: SignUpFragment)
}
