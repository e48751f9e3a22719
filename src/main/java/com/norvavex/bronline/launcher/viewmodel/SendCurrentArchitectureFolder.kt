/*
 * Suspends until the view model's channel accepts the given architecture folder.
 */
package com.norvavex.bronline.launcher.viewmodel

suspend fun sendCurrentArchitectureFolder(model: MainActivityViewModel, currentArchitectureChannelFolder: String) {
    model.channelCurrentArchitectureFolder.send(currentArchitectureChannelFolder)
}
