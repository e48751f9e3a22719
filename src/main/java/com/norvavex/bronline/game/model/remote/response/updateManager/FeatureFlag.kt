/*
 * Carries download settings in flat form, with the download type reduced to a single string.
 */
package com.norvavex.bronline.game.model.remote.response.updateManager

data class FeatureFlag(
    val typeDownloadResources: String,
    val downloadSizeWithoutConfirm: Int,
    val isEnabledRecovery: Boolean,
    val downloadSpeedLimit: Int
)
