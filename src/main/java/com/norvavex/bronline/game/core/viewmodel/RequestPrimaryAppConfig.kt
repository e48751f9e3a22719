/*
 * Suspends while mainResponse fetches the app configuration and returns the whole Retrofit
 * Response, status included.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.model.remote.response.app.AppConfigResponse
import retrofit2.Response

internal suspend fun JNIActivityViewModel.requestPrimaryAppConfig(): Response<AppConfigResponse> =
    mainResponse.getAppConfig()
