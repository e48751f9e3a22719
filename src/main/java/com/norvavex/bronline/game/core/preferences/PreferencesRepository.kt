/*
 * Preferences bound to one context, for callers that receive it as a dependency; every call goes
 * to the same file through Preferences.
 */
package com.norvavex.bronline.game.core.preferences

import android.content.Context

class PreferencesRepository(private val context: Context) {

    fun getString(key: String): String = Preferences.getString(context, key)

    fun putString(key: String, value: String) = Preferences.putString(context, key, value)

    fun getBoolean(key: String): Boolean = Preferences.getBoolean(context, key)

    fun putBoolean(key: String, value: Boolean) = Preferences.putBoolean(context, key, value)

    fun getInteger(key: String, default: Int = 0): Int = Preferences.getInteger(context, key, default)
}
