/*
 * Animator listener tied to one Lottie view: the end callback detaches that view from its parent,
 * while start, cancel and repeat do nothing, so only the end callback changes the layout.
 */
package pdb.app.chat

import android.animation.Animator

import com.airbnb.lottie.LottieAnimationView

import unnamed.removeFromParent

// Removes the animation view once its animation ends
class AnimationEndListener(private val view: LottieAnimationView) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        // No-op
    }

    override fun onAnimationEnd(animation: Animator) {
        view.removeFromParent()
    }

    override fun onAnimationCancel(animation: Animator) {
        // No-op
    }

    override fun onAnimationRepeat(animation: Animator) {
        // No-op
    }
}
