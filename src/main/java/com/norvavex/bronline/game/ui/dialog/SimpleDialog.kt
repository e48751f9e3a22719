/*
 * A plain message dialog with a title and one OK button; it cannot be dismissed otherwise.
 */
package com.norvavex.bronline.game.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import com.norvavex.bronline.R

object SimpleDialog {
    fun show(activity: Activity, title: String, text: String, onOk: () -> Unit) {
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(text)
            .setCancelable(false)
            .setPositiveButton(R.string.common_ok) { _, _ -> onOk() }
            .show()
    }
}
