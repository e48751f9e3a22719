/*
 * Gets the app configuration by passing two request tasks to fetchData. On success it stores the
 * AppConfigResponse in the shared configuration state and logs it. On error it shows a restart
 * dialog tagged "getAppConfig".
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.model.remote.response.app.AppConfigResponse
import kotlinx.coroutines.flow.update

suspend fun JNIActivityViewModel.fetchAppConfigTask() {
    fetchData(
        task1 = fetchPrimaryAppConfig(),
        task2 = fetchBackupAppConfig(),
        onSuccess = { appConfig: AppConfigResponse ->
            _configurationJsons.update {
                // copy replaces only appConfig and keeps the other loaded configuration fields.
                it.copy(appConfig = appConfig)
            }
            crashlyticsLog("JNIActivityViewModel requestJson: app-config.json uploaded")
        },
        onError = {
            showErrorDialogForRestart("getAppConfig")
        }
    )
}
