/*
 * Tells the user how many megabytes still have to be freed before the update fits; OK closes it.
 */
package com.norvavex.bronline.launcher.dialogs

import android.app.AlertDialog
import android.content.Context
import com.norvavex.bronline.R

class NotEnoughSpaceDialog(context: Context, neededMb: Double) : AlertDialog(context) {
    init {
        setTitle(context.getString(R.string.launcher_not_enough_space_title))
        setMessage(context.getString(R.string.launcher_not_enough_space_text, neededMb))
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_ok)) { _, _ -> }
    }
}
