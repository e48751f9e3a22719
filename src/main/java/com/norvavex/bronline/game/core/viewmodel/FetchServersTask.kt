/*
 * Runs the shared fetchData pipeline for the servers config, passing it the servers-specific
 * primary and backup fetches and the success and restart-error steps, all bound to this view
 * model.
 */
package com.norvavex.bronline.game.core.viewmodel

suspend fun JNIActivityViewModel.fetchServersTask() {
    // Fetch servers.json from the server and upload it to the ViewModel
    fetchData(
        task1 = fetchPrimaryServers(this),
        task2 = fetchBackupServers(this),
        onSuccess = RequestJsonServersCallback(this),
        onError = ServersRestartErrorCallback(this)
    )
}
