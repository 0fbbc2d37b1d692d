/*
 * Dagger module created per activity that hands out an AppNavigator bound to that activity. The
 * provider is unscoped, so each injection gets a new navigator.
 */
package com.calnovo.baseapplication.common.presentation.common.di

import android.app.Activity
import app.navigation.AppNavigator
import app.navigation.AppNavigatorImpl
import dagger.Module
import dagger.Provides
import javax.inject.Scope

@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class PerActivity

@Module
class ActivityModule(private val activity: Activity) {
    @Provides
    fun appNavigator(): AppNavigator = AppNavigatorImpl(activity)
}
