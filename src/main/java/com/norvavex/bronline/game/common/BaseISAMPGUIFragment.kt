/*
 * Base of every game GUI screen shown by GUIManager: inflates the screen's view binding, runs
 * initViews once the view exists, and gives screens the GUI id, back-press and packet hooks plus a
 * throttled, animated click listener.
 */
package com.norvavex.bronline.game.common

import android.os.Bundle
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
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
     * Plays a short press animation and runs action; clicks repeated within 500 ms are ignored.
     */
    fun View.setOnClickListenerWithAnimAndDelay(action: () -> Unit) {
        var lastClick = 0L
        setOnClickListener { view ->
            val now = SystemClock.elapsedRealtime()
            if (lastClick != 0L && now - lastClick < 500L) return@setOnClickListener
            lastClick = now
            view.startAnimation(
                ScaleAnimation(1f, 0.9f, 1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
                    duration = 100
                    repeatMode = Animation.REVERSE
                    repeatCount = 1
                }
            )
            action()
        }
    }
}
