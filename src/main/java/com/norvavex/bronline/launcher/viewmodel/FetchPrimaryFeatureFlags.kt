/*
 * Requests feature flags from the view model's main CDN API and returns the Retrofit response
 * unchanged.
 */
package com.norvavex.bronline.launcher.viewmodel

import com.norvavex.bronline.game.model.remote.response.updateManager.FeatureFlags
import retrofit2.Response

suspend fun fetchPrimaryFeatureFlags(model: MainActivityViewModel):
        Response<FeatureFlags> {
    return model.mainCdnApi.getFeatureFlags()
}
