package app.ui.di.module

import android.content.Context
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.ConfigurationRepositoryImpl
import app.configuration.repository.resources.ResourcesRepository
import app.configuration.repository.resources.ResourcesRepositoryImpl
import app.core.coroutines.CoroutineDispatchers
import app.domain.repository.user.UserManagerRepository
import app.domain.repository.user.UserManagerRepositoryImpl
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.calnovo.analytics.domain.repository.AnalyticsRepositoryImpl
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ApplicationModule(private val application: CalnovoApplication) {
    @Provides
    fun context(): Context = application

    @Provides @Singleton
    fun configurationRepository(): ConfigurationRepository = ConfigurationRepositoryImpl(application.resources)

    @Provides @Singleton
    fun resourcesRepository(): ResourcesRepository = ResourcesRepositoryImpl(application.resources)

    @Provides @Singleton
    fun analyticsRepository(): AnalyticsRepository = AnalyticsRepositoryImpl(application.resources)

    @Provides @Singleton
    fun userManagerRepository(): UserManagerRepository = UserManagerRepositoryImpl(application)

    @Provides
    fun coroutineDispatchers() = CoroutineDispatchers()
    // settings
    // navigation
    // auth
    // payment
    // reader
}
