/*
 * View binding for fragment_update_manager.xml, as the Android build would generate it.
 */
package com.norvavex.bronline.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import com.norvavex.bronline.R

/**
 * Built only through inflate, so every view below is looked up once, when the binding is created,
 * and the binding keeps those references for as long as it lives.
 */
class FragmentUpdateManagerBinding private constructor(private val rootView: View) : ViewBinding {
    val tvBr: TextView = rootView.findViewById(R.id.tv_br)
    val tvBr2: TextView = rootView.findViewById(R.id.tv_br2)
    val tvSizeOfUpdate: TextView = rootView.findViewById(R.id.tv_size_of_update)
    val tvSizeOfAdditionDownloadPatchData: TextView = rootView.findViewById(R.id.tv_size_of_addition_download_patch_data)
    val buttonRepeat: Button = rootView.findViewById(R.id.button_repeat)
    val buttonCancel: Button = rootView.findViewById(R.id.button_cancel)
    val buttonSend: Button = rootView.findViewById(R.id.button_send)
    val loadingText: TextView = rootView.findViewById(R.id.loading_text)
    val progressBar: ProgressBar = rootView.findViewById(R.id.progress_bar)
    val loadingPercent: TextView = rootView.findViewById(R.id.loading_percent)
    val tvPatchData: TextView = rootView.findViewById(R.id.tv_patch_data)

    override fun getRoot(): View = rootView

    companion object {
        /**
         * Inflates with no parent and attachToRoot false, so the root's layout_* attributes are
         * not applied here; the caller must attach the view, as BaseISAMPGUIFragment does by
         * returning it from onCreateView.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): FragmentUpdateManagerBinding =
            FragmentUpdateManagerBinding(inflater.inflate(R.layout.fragment_update_manager, null, false))
    }
}
