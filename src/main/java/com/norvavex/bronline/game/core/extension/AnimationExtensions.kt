/*
 * Animation helpers.
 */
package com.norvavex.bronline.game.core.extension

import android.view.animation.Animation
import android.view.animation.ScaleAnimation

/**
 * Replaces the animation's listener, so only the last action set runs when it ends.
 */
fun Animation.setActionOnAnimationEnd(action: () -> Unit) {
    setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) = action()
    })
}

/**
 * A press animation: shrinks the view to 90% and back within 200 ms.
 */
fun pressAnimation(): Animation = ScaleAnimation(
    1f, 0.9f, 1f, 0.9f,
    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
).apply {
    duration = 100
    repeatCount = 1
    repeatMode = Animation.REVERSE
}
