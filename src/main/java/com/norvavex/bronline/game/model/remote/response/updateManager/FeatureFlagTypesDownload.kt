/*
 * Maps the per-store download type values from JSON; any absent key becomes an empty string.
 */
package com.norvavex.bronline.game.model.remote.response.updateManager

import com.google.gson.annotations.SerializedName

data class FeatureFlagTypesDownload(
    @SerializedName("rustore") val rustore: String = "",
    @SerializedName("google_play") val googlePlay: String = "",
    @SerializedName("site") val site: String = ""
)
