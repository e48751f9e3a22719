/*
 * Publishes the engine's download error events (JSON with code "c" and message "em") on a hot
 * flow, like UpdateManagerCallbackData does for progress.
 */
package com.norvavex.bronline.launcher.data

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

class UpdateManagerErrorCallbackData {
    private val _errorEvents = MutableSharedFlow<JSONObject>(extraBufferCapacity = 16)
    val errorEvents: SharedFlow<JSONObject> = _errorEvents

    /**
     * Never suspends; with no collector the event is dropped.
     */
    fun call(json: JSONObject) {
        _errorEvents.tryEmit(json)
    }
}
