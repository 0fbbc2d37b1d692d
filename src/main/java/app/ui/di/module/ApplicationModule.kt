/*
 * Builds the application's shared objects from the one CalnovoApplication it is constructed with.
 * Repositories backed by the app's resources or by the application itself are singletons.
 * AppContextHolder is created once and passed to both the sharing repository and the reader
 * integration, so both see the same top activity. The reader and magazine-profile providers
 * assemble their dependencies by hand, creating helpers such as ReaderConfigRepository,
 * RecommendationsInteractor and the newsstand repositories inline instead of taking them from the
 * graph.
 */
package app.ui.di.module

import android.content.Context
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.ConfigurationRepositoryImpl
import app.configuration.repository.resources.ResourcesRepository
import app.configuration.repository.resources.ResourcesRepositoryImpl
import app.core.coroutines.CoroutineDispatchers
import app.data.reader.ReaderConfigRepository
import app.domain.repository.user.UserManagerRepository
import app.domain.repository.user.UserManagerRepositoryImpl
import app.magazine.profile.interactor.MagazineProfileInteractor
import app.magazine.profile.interactor.MagazineProfileInteractorImpl
import app.magazine.profile.interactor.RecommendationsInteractor
import app.reader.api.ReaderApi
import app.reader.integration.ReaderIntegration
import app.ui.application.AppContextHolder
import com.audiencemedia.app489.R
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.calnovo.analytics.domain.repository.AnalyticsRepositoryImpl
import com.calnovo.baseapplication.initialization.presentation.view.CalnovoApplication
import com.newsstand.baseapplication.common.domain.repository.api.NewsstandsApiRepository
import com.newsstand.baseapplication.common.domain.repository.database.NewsstandsDatabaseRepository
import com.newsstand.baseapplication.common.domain.repository.sdk.SdkRepository
import com.newsstand.baseapplication.common.domain.repository.sharing.SharingRepository
import com.newsstand.review.domain.ReviewInteractor
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
class ApplicationModule(private val application: CalnovoApplication) {
    /**
     * Not scoped, but it always returns the same application, so every injection gets the same
     * Context.
     */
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

    /**
     * Unscoped: each injection gets a new CoroutineDispatchers instance.
     */
    @Provides
    fun coroutineDispatchers() = CoroutineDispatchers()

    /**
     * The singleton scope matters because creating the holder registers lifecycle callbacks; a
     * second instance would register again and track the top activity on its own.
     */
    @Provides @Singleton
    fun appContextHolder() = AppContextHolder(application)

    @Provides @Singleton
    fun sharingRepository(holder: AppContextHolder) =
        SharingRepository(holder)

    @Provides @Singleton
    fun sdkRepository() = SdkRepository()

    /**
     * ReaderConfigRepository is created here, so it lives only inside the reader integration and
     * nothing else in the graph shares it.
     */
    @Provides @Singleton
    fun readerApi(
        holder: AppContextHolder,
        userManagerRepository: UserManagerRepository,
        configurationRepository: ConfigurationRepository,
        resourcesRepository: ResourcesRepository,
        sharingRepository: SharingRepository
    ): ReaderApi = ReaderIntegration(
        holder, userManagerRepository, ReaderConfigRepository(resourcesRepository),
        configurationRepository, resourcesRepository, sharingRepository
    )

    /**
     * The recommendations flag is read from resources once, when this singleton is first
     * requested, and stays fixed for the life of the graph.
     */
    @Provides @Singleton
    fun magazineProfileInteractor(
        configurationRepository: ConfigurationRepository,
        resourcesRepository: ResourcesRepository,
        analyticsRepository: AnalyticsRepository,
        userManagerRepository: UserManagerRepository,
        sdkRepository: SdkRepository,
        sharingRepository: SharingRepository,
        dispatchers: CoroutineDispatchers
    ): MagazineProfileInteractor = MagazineProfileInteractorImpl(
        configurationRepository,
        RecommendationsInteractor(
            resourcesRepository.getBoolean(R.bool.are_recommendations_enabled), userManagerRepository
        ),
        sdkRepository, analyticsRepository, resourcesRepository, sharingRepository,
        NewsstandsDatabaseRepository(userManagerRepository),
        NewsstandsApiRepository(),
        ReviewInteractor(),
        dispatchers
    )
}
