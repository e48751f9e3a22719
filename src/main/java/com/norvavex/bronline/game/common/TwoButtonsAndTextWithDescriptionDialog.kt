/*
 * A dialog with a title, a description and OK / Cancel buttons. Title and description may be set
 * after show(); each button runs its listener and closes the dialog.
 */
package com.norvavex.bronline.game.common

import android.app.AlertDialog
import android.content.Context
import com.norvavex.bronline.R

class TwoButtonsAndTextWithDescriptionDialog(context: Context) : AlertDialog(context) {
    private var onOk: () -> Unit = {}
    private var onCancel: () -> Unit = {}

    init {
        // Non-empty placeholders keep the title and message views laid out, so texts set after
        // show() appear.
        setTitle(" ")
        setMessage(" ")
        setButton(BUTTON_POSITIVE, context.getString(R.string.common_ok)) { _, _ -> onOk() }
        setButton(BUTTON_NEGATIVE, context.getString(R.string.common_cancel)) { _, _ -> onCancel() }
    }

    fun setOnOkButtonClickListener(action: () -> Unit) {
        onOk = action
    }

    fun setOnCancelButtonClickListener(action: () -> Unit) {
        onCancel = action
    }

    fun setDescription(text: String) = setMessage(text)
}
