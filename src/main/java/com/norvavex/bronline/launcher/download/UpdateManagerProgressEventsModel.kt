/*
 * Carries a single download progress percentage, read by Gson from the JSON key cp.
 */
package com.norvavex.bronline.launcher.download

import com.google.gson.annotations.SerializedName

data class UpdateManagerProgressEventsModel(
    @SerializedName("cp") val percent: Float = 0f
)
