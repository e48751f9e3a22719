/*
 * The launcher's Application: builds the Dagger graph, initialises Firebase and the analytics
 * engine, and hands WorkManager its configuration (no library manifest merger starts WorkManager
 * here).
 */
package com.norvavex.bronline.launcher

import android.app.Application
import androidx.work.Configuration
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.norvavex.bronline.R
import com.norvavex.bronline.common.MarketAnalytic
import com.norvavex.bronline.game.core.preferences.PreferencesRepository
import com.norvavex.bronline.launcher.di.AppComponent
import com.norvavex.bronline.launcher.di.DaggerAppComponent

class App : Application(), Configuration.Provider {

    companion object {
        private lateinit var component: AppComponent

        @JvmStatic
        fun appComponent(): AppComponent = component
    }

    override fun onCreate() {
        super.onCreate()
        component = DaggerAppComponent.builder().application(this).build()
        // Firebase options come from the settings in res/values/settings.xml; once per process
        if (FirebaseApp.getApps(this).isEmpty()) FirebaseApp.initializeApp(
            this,
            FirebaseOptions.Builder()
                .setApplicationId(getString(R.string.google_app_id))
                .setApiKey(getString(R.string.google_api_key))
                .setProjectId(getString(R.string.project_id))
                .build()
        )
        MarketAnalytic.initialise(this, PreferencesRepository(this))
    }

    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}
