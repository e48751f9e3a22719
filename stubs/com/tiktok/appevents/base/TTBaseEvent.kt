/*
 * Stand-in for the TikTok Business SDK, which no registry here serves: the event names the app
 * uses and the base event (name, JSON properties, id).
 */
package com.tiktok.appevents.base

import org.json.JSONObject

enum class EventName { INSTALL_APP, LOGIN, PURCHASE }

open class TTBaseEvent(val eventName: String, val properties: JSONObject, val eventId: String) {
    override fun toString() = "name=$eventName id=$eventId properties=$properties"
}
