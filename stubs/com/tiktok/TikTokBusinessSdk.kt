/*
 * Stand-in for the TikTok Business SDK, which no registry here serves: instead of sending, it
 * writes each tracked event to the Android log (tag TikTokBusinessSdk) and keeps the last few in
 * memory.
 */
package com.tiktok

import android.util.Log

import com.tiktok.appevents.base.TTBaseEvent

object TikTokBusinessSdk {

    private const val TAG = "TikTokBusinessSdk"
    private const val MAX_TRACKED = 20

    // The last tracked events, oldest first, for tests to read; synchronise on it when iterating.
    val trackedEvents: MutableList<TTBaseEvent> = mutableListOf()

    fun trackTTEvent(event: TTBaseEvent) {
        Log.i(TAG, "trackTTEvent $event")
        synchronized(trackedEvents) {
            trackedEvents.add(event)
            if (trackedEvents.size > MAX_TRACKED) trackedEvents.removeAt(0)
        }
    }
}
