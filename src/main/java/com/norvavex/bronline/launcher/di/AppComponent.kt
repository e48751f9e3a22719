/*
 * The process-wide Dagger graph: one holder each for the engine's update callbacks and errors, and
 * the string resources, injected into the update worker and fragment.
 */
package com.norvavex.bronline.launcher.di

import android.app.Application
import com.norvavex.bronline.game.core.resources.StringResource
import com.norvavex.bronline.launcher.data.UpdateManagerCallbackData
import com.norvavex.bronline.launcher.data.UpdateManagerErrorCallbackData
import com.norvavex.bronline.launcher.download.UpdateManagerWorker
import com.norvavex.bronline.launcher.fragments.UpdateManagerFragment
import dagger.BindsInstance
import dagger.Component
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object AppModule {
    @Provides
    @Singleton
    fun updateManagerCallbackData(): UpdateManagerCallbackData = UpdateManagerCallbackData()

    @Provides
    @Singleton
    fun updateManagerErrorCallbackData(): UpdateManagerErrorCallbackData = UpdateManagerErrorCallbackData()

    @Provides
    @Singleton
    fun stringResource(application: Application): StringResource = StringResource(application)
}

@Singleton
@Component(modules = [AppModule::class])
interface AppComponent {
    fun inject(worker: UpdateManagerWorker)
    fun inject(fragment: UpdateManagerFragment)

    // Read by the engine stand-in, which reports through the same holders
    fun application(): Application
    fun updateManagerCallbackData(): UpdateManagerCallbackData
    fun updateManagerErrorCallbackData(): UpdateManagerErrorCallbackData
    fun stringResource(): StringResource

    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: Application): Builder
        fun build(): AppComponent
    }
}
