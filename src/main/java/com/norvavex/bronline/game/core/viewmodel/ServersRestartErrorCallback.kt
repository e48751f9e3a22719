/*
 * Shows the view model's restart error dialog when the servers config fails.
 */
package com.norvavex.bronline.game.core.viewmodel

class ServersRestartErrorCallback(private val viewModel: JNIActivityViewModel) : () -> Unit {
    override fun invoke() {
        viewModel.showErrorDialogForRestart("servers")
    }
}
