/*
 * Wraps a callback as an Animator listener that runs onDone in onAnimationEnd; the framework also
 * calls that after a cancel. Other events are ignored.
 */
package pdb.app.user.irl

import android.animation.Animator

class AnimationEndListener(private val onDone: () -> Unit) : Animator.AnimatorListener {
    override fun onAnimationStart(animator: Animator) {
        // Do nothing
    }

    override fun onAnimationEnd(animator: Animator) {
        onDone()
    }

    override fun onAnimationCancel(animator: Animator) {
        // Do nothing
    }

    override fun onAnimationRepeat(animator: Animator) {
        // Do nothing
    }
}
