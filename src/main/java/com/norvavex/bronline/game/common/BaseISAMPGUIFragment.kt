/*
 * Base of every game GUI screen shown by GUIManager: inflates the screen's view binding, runs
 * initViews once the view exists, and gives screens the GUI id, back-press and packet hooks plus a
 * throttled, animated click listener.
 */
package com.norvavex.bronline.game.common

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.norvavex.bronline.game.core.extension.pressAnimation
import org.json.JSONObject

abstract class BaseISAMPGUIFragment<VB : ViewBinding> : Fragment() {

    private var _binding: VB? = null

    /**
     * Valid between onCreateView and onDestroyView.
     */
    val binding: VB
        get() = _binding!!

    abstract fun getViewBinding(): VB

    abstract fun getGuiId(): Int

    open fun initViews() {}

    open fun newBackPress() {}

    open fun onPacketIncoming(json: JSONObject?) {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = getViewBinding()
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Plays the press animation and runs action; clicks repeated within 500 ms are ignored.
     */
    fun View.setOnClickListenerWithAnimAndDelay(action: () -> Unit) {
        val timeChecker = DialogNoNavBarFullScreen.TimeChecker()
        setOnClickListener { view ->
            if (!timeChecker.ifAccess(500L)) return@setOnClickListener
            view.startAnimation(pressAnimation())
            action()
        }
    }
}
