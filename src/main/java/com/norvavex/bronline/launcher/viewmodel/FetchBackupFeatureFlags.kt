/*
 * Requests feature flags from the view model's backup CDN API and returns the Retrofit response
 * unchanged.
 */
package com.norvavex.bronline.launcher.viewmodel

import com.norvavex.bronline.game.model.remote.response.updateManager.FeatureFlags
import retrofit2.Response

suspend fun fetchBackupFeatureFlags(model: MainActivityViewModel):
        Response<FeatureFlags> {
    return model.backupCdnApi.getFeatureFlags()
}
