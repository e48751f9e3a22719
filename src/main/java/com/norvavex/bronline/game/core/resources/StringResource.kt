/*
 * Reads string resources for code that holds no context of its own (e.g. the download worker).
 */
package com.norvavex.bronline.game.core.resources

import android.content.Context
import androidx.annotation.StringRes

class StringResource(private val context: Context) {
    fun getString(@StringRes id: Int, vararg args: Any): String = context.getString(id, *args)
}
