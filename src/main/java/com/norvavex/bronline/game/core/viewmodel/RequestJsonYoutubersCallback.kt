/*
 * Forwards a received, possibly null YoutuberAcc list to the view model and logs its arrival.
 */
package com.norvavex.bronline.game.core.viewmodel

import com.norvavex.bronline.game.core.utils.crashlyticsLog
import com.norvavex.bronline.game.gui.chooseserver.model.YoutuberAcc

internal class RequestJsonYoutubersCallback(private val viewModel: JNIActivityViewModel) : (List<YoutuberAcc>?) -> Unit {
    override fun invoke(listYoutubers: List<YoutuberAcc>?) {
        // postValue delivers on the main thread later, so this may run off it; null passes
        // through.
        viewModel._youtubersList.postValue(listYoutubers)
        crashlyticsLog("JNIActivityViewModel requestJson: listOfYoutubers.json uploaded")
    }
}
