/*
 * Turns numbered callbacks that carry JSON into typed events and publishes them on three hot
 * flows. Code 0 parses a UI event onto uiEvents, 1 a progress event onto progressEvents, and 2 a
 * UI event model onto resetProgressEvents. Any other code is ignored. If parsing fails, the error
 * is logged and reported to Crashlytics, and a default model is emitted instead, so every
 * recognised call still yields one event.
 */
package com.norvavex.bronline.launcher.data

import com.norvavex.bronline.launcher.download.UpdateManagerProgressEventsModel
import com.norvavex.bronline.launcher.download.UpdateManagerUiEventsModel
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import org.json.JSONObject

class UpdateManagerCallbackData {
    /**
     * Returns nothing. Its only effect is one tryEmit per recognised code.
     */
    fun call(code: Int, json: JSONObject) {
        when (code) {
            // UI event
            0 -> {
                val uiEvent = try {
                    Gson().fromJson(
                        json.toString().trim(),
                        UpdateManagerUiEventsModel::class.java
                    )
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().run {
                        log(ex.toString())
                        recordException(ex)
                    }
                    null
                }

                // tryEmit never suspends. With no collectors the event is dropped, since there is
                // no replay. Once a slow collector leaves all 16 extra slots full, tryEmit returns
                // false and the event is discarded.
                _uiEvents.tryEmit(uiEvent ?: UpdateManagerUiEventsModel())
            }

            // Progress event
            1 -> {
                val uiEvent = try {
                    Gson().fromJson(
                        json.toString().trim(),
                        UpdateManagerProgressEventsModel::class.java
                    )
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().run {
                        log(ex.toString())
                        recordException(ex)
                    }
                    null
                }

                _progressEvents.tryEmit(uiEvent ?: UpdateManagerProgressEventsModel())
            }

            // Reset progress event
            2 -> {
                // Reset events reuse the UI event model, so their JSON has the same shape.
                val uiEvent = try {
                    Gson().fromJson(
                        json.toString().trim(),
                        UpdateManagerUiEventsModel::class.java
                    )
                } catch (ex: Exception) {
                    FirebaseCrashlytics.getInstance().run {
                        log(ex.toString())
                        recordException(ex)
                    }
                    null
                }

                _resetProgressEvents.tryEmit(uiEvent ?: UpdateManagerUiEventsModel())
            }
        }
    }

    /**
     * The writable flows stay private, and outside code only reads the SharedFlow views.
     */
    private val _uiEvents = MutableSharedFlow<UpdateManagerUiEventsModel>(
        extraBufferCapacity = 16
    )
    val uiEvents: SharedFlow<UpdateManagerUiEventsModel> = _uiEvents

    private val _progressEvents = MutableSharedFlow<UpdateManagerProgressEventsModel>(
        extraBufferCapacity = 16
    )
    val progressEvents: SharedFlow<UpdateManagerProgressEventsModel> = _progressEvents

    private val _resetProgressEvents = MutableSharedFlow<UpdateManagerUiEventsModel>(
        extraBufferCapacity = 16
    )
    val resetProgressEvents: SharedFlow<UpdateManagerUiEventsModel> = _resetProgressEvents
}
