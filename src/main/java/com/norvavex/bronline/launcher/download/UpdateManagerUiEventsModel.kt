/*
 * Carries the current file name, file or byte progress text, counts and transfer speed for
 * download UI updates, each read by Gson from a short JSON key.
 */
package com.norvavex.bronline.launcher.download

import com.norvavex.bronline.game.core.extension.empty
import com.google.gson.annotations.SerializedName

data class UpdateManagerUiEventsModel(
    @SerializedName("f") val fileName: String = String.empty(),
    @SerializedName("cfbi") val filesOrBytesInfo: String = String.empty(),
    @SerializedName("cfn") val currentNumFile: Long = 0L,
    @SerializedName("curr_total_b") val totalBytes: Long = 0L,
    @SerializedName("cf") val countFiles: Long = 0L,
    @SerializedName("count_b") val countBytes: Long = 0L,
    @SerializedName("cur_s") val currentSpeed: Long = 0L
)
