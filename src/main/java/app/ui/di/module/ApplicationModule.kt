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
    @Provides @Singleton
    fun appContextHolder() = app.ui.application.AppContextHolder(application)

    @Provides @Singleton
    fun sharingRepository(holder: app.ui.application.AppContextHolder) =
        com.newsstand.baseapplication.common.domain.repository.sharing.SharingRepository(holder)

    @Provides @Singleton
    fun sdkRepository() = com.newsstand.baseapplication.common.domain.repository.sdk.SdkRepository()

    @Provides @Singleton
    fun readerApi(
        holder: app.ui.application.AppContextHolder,
        userManagerRepository: UserManagerRepository,
        configurationRepository: ConfigurationRepository,
        resourcesRepository: ResourcesRepository,
        sharingRepository: com.newsstand.baseapplication.common.domain.repository.sharing.SharingRepository
    ): app.reader.api.ReaderApi = app.reader.integration.ReaderIntegration(
        holder, userManagerRepository, app.data.reader.ReaderConfigRepository(resourcesRepository),
        configurationRepository, resourcesRepository, sharingRepository
    )

    @Provides @Singleton
    fun magazineProfileInteractor(
        configurationRepository: ConfigurationRepository,
        resourcesRepository: ResourcesRepository,
        analyticsRepository: AnalyticsRepository,
        userManagerRepository: UserManagerRepository,
        sdkRepository: com.newsstand.baseapplication.common.domain.repository.sdk.SdkRepository,
        sharingRepository: com.newsstand.baseapplication.common.domain.repository.sharing.SharingRepository,
        dispatchers: CoroutineDispatchers
    ): app.magazine.profile.interactor.MagazineProfileInteractor = app.magazine.profile.interactor.MagazineProfileInteractorImpl(
        configurationRepository,
        app.magazine.profile.interactor.RecommendationsInteractor(
            resourcesRepository.getBoolean(com.audiencemedia.app489.R.bool.are_recommendations_enabled), userManagerRepository
        ),
        sdkRepository, analyticsRepository, resourcesRepository, sharingRepository,
        com.newsstand.baseapplication.common.domain.repository.database.NewsstandsDatabaseRepository(userManagerRepository),
        com.newsstand.baseapplication.common.domain.repository.api.NewsstandsApiRepository(),
        com.newsstand.review.domain.ReviewInteractor(),
        dispatchers
    )
}
