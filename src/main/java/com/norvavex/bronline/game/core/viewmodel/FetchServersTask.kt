/*
 * Runs the shared fetchData pipeline for the servers config, passing it the servers-specific
 * fetch, upload, success and restart-error steps, all bound to this view model.
 */
package com.norvavex.bronline.game.core.viewmodel

suspend fun JNIActivityViewModel.fetchServersTask() {
    // Fetch servers.json from the server and upload it to the ViewModel
    fetchData(
        task1 = fetchServers(this),
        task2 = uploadServers(this),
        onSuccess = RequestJsonServersCallback(this),
        onError = ServersRestartErrorCallback(this)
    )
}
