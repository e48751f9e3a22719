/*
 * The app's key-value settings, all kept in one SharedPreferences file. A null context reads as ""
 * / false / the given default and writes nothing.
 */
package com.norvavex.bronline.game.core.preferences

import android.content.Context
import android.content.SharedPreferences

object Preferences {

    private const val FILE_NAME = "bronline_prefs"

    private fun prefs(context: Context?): SharedPreferences? =
        context?.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun getString(context: Context?, key: String): String =
        prefs(context)?.getString(key, null) ?: ""

    fun putString(context: Context?, key: String, value: String) {
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    fun getBoolean(context: Context?, key: String): Boolean =
        prefs(context)?.getBoolean(key, false) ?: false

    fun putBoolean(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    fun getInteger(context: Context?, key: String, default: Int = 0): Int =
        prefs(context)?.getInt(key, default) ?: default
}
