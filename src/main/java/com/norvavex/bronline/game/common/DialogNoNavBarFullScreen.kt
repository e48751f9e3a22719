/*
 * Base for full-screen dialogs without the navigation bar. Subclasses give the content view and
 * wire their listeners; both run in onCreate. timeChecker throttles repeated taps and anim is a
 * short press animation the subclasses play on tapped views.
 */
package com.norvavex.bronline.game.common

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.SystemClock
import android.view.View
import android.view.animation.Animation
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.norvavex.bronline.game.core.extension.pressAnimation

abstract class DialogNoNavBarFullScreen(context: Context) :
    Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {

    val timeChecker = TimeChecker()

    val anim: Animation = pressAnimation()

    /**
     * Dialog has only a setter; the JVM name keeps it apart from setCancelable.
     */
    var isCancelable = true
        @JvmName("changeCancelable") set(value) {
            field = value
            setCancelable(value)
        }

    abstract fun getContentView(): View

    abstract fun initListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())
        window?.let { window ->
            WindowInsetsControllerCompat(window, window.decorView).apply {
                hide(WindowInsetsCompat.Type.navigationBars())
                systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            }
        }
        initListeners()
    }

    class TimeChecker {
        private var lastAccess = Long.MIN_VALUE / 2

        /**
         * True at most once per ms window, e.g. a second tap 300 ms after an accepted one with
         * ms = 500 gets false.
         */
        fun ifAccess(ms: Long): Boolean {
            val now = SystemClock.elapsedRealtime()
            if (now - lastAccess < ms) return false
            lastAccess = now
            return true
        }
    }
}
