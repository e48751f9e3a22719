/*
 * One formatted download progress step for the update screen; shouldSkip marks a step older than
 * the one already shown.
 */
package com.norvavex.bronline.launcher.data

data class UpdateManagerUiProgress(
    val text: String,
    val progressPercent: Int,
    val shouldSkip: Boolean
)
