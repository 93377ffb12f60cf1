/*
 * Hides a FrameLayout once an animation it listens to ends, and ignores start, cancel and repeat
 * callbacks.
 */
package pdb.app.user.profile

import android.view.View
import android.widget.FrameLayout

internal class HideOnAnimationEndListener(private val layout: FrameLayout):
    android.animation.Animator.AnimatorListener {
    override fun onAnimationStart(animation: android.animation.Animator) {
    }

    override fun onAnimationEnd(animation: android.animation.Animator) {
        // Android's Animator also calls onAnimationEnd after a cancel, so a cancelled animation
        // still hides the layout.
        layout.visibility = View.GONE
    }

    override fun onAnimationCancel(animation: android.animation.Animator) {
    }

    override fun onAnimationRepeat(animation: android.animation.Animator) {
    }
}
