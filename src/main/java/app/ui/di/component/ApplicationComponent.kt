/*
 * The application-wide Dagger graph: ApplicationModule supplies each object, and these accessors
 * expose them to dependent components such as PaymentSummaryComponent, which can reach only what
 * is listed here. AppContextHolder and SharingRepository are built inside the graph but not
 * exposed, so dependents cannot inject them directly.
 */
package app.ui.di.component

import android.content.Context
import app.configuration.repository.ConfigurationRepository
import app.configuration.repository.resources.ResourcesRepository
import app.core.coroutines.CoroutineDispatchers
import app.domain.repository.user.UserManagerRepository
import app.magazine.profile.interactor.MagazineProfileInteractor
import app.reader.api.ReaderApi
import app.ui.di.module.ApplicationModule
import com.calnovo.analytics.domain.repository.AnalyticsRepository
import com.newsstand.baseapplication.common.domain.repository.sdk.SdkRepository
import dagger.Component
import javax.inject.Singleton

@Singleton
@Component(modules = [ApplicationModule::class])
interface ApplicationComponent {
    fun context(): Context
    fun configurationRepository(): ConfigurationRepository
    fun resourcesRepository(): ResourcesRepository
    fun analyticsRepository(): AnalyticsRepository
    fun userManagerRepository(): UserManagerRepository
    fun coroutineDispatchers(): CoroutineDispatchers
    fun readerApi(): ReaderApi
    fun sdkRepository(): SdkRepository
    fun magazineProfileInteractor(): MagazineProfileInteractor
}
