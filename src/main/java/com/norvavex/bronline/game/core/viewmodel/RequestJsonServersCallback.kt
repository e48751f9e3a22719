/*
 * Success callback for the servers config fetch: it publishes the parsed server list to the view
 * model and logs the upload.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.launcher.network.Server

class RequestJsonServersCallback(val viewModel: JNIActivityViewModel) : (List<Server>) -> Unit {
    override fun invoke(body: List<Server>) {
        // postValue allows this to run from a background thread.
        viewModel._servers.postValue(body)
        crashlyticsLog("JNIActivityViewModel requestJson: servers.json uploaded")
    }
}
