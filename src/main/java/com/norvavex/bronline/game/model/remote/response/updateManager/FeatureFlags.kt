/*
 * Gson fills these flags from JSON using the serialized names, and keys missing from the JSON keep
 * the declared defaults.
 */
package com.norvavex.bronline.game.model.remote.response.updateManager

import com.google.gson.annotations.SerializedName

/**
 * By default the size threshold is 100 * 1024 = 102400 and the speed limit is 1024 * 512 = 524288.
 */
data class FeatureFlags(
    @SerializedName("type_download_resources")
    val typesDownloadResources: FeatureFlagTypesDownload = FeatureFlagTypesDownload(),
    @SerializedName("download_size_without_confirm") val downloadSizeWithoutConfirm: Int = 100 * 1024,
    @SerializedName("is_enabled_recovery") val isEnabledRecovery: Boolean = false,
    @SerializedName("download_speed_limit") val downloadSpeedLimit: Int = 1024 * 512
)
