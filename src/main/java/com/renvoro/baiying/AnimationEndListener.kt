/*
 * Adapts a plain lambda into an animator listener that runs it every time the animation ends.
 */
package com.renvoro.baiying

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class AnimationEndListener(private val action: () -> Unit) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        action()
    }
}
