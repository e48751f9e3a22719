/*
 * Requests the app configuration through backupResponse and returns the whole Retrofit Response.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.app.AppConfigResponse
import retrofit2.Response

internal suspend fun JNIActivityViewModel.requestBackupAppConfig(): Response<AppConfigResponse> =
    backupResponse.getAppConfig()
