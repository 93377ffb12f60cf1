/*
 * An image view that plays a pop for a reaction, scaling toward 3 and settling back at 1 over
 * 450ms. It remembers the tag of the last animated reaction so a rebinding caller can tell a new
 * reaction from the same one.
 */
package pdb.app.chat.widgets

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.util.AttributeSet
import pdb.app.base.ui.PDBImageView
import unnamed.Interpolators

class ReactionIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
): PDBImageView(context, attrs, defStyleAttr) {
    private var animator: Animator? = null
    private var currentTag: String = ""

    /**
     * Cancels any running pop and snaps back to normal size; currentTag is left unchanged.
     */
    fun resetAnimation() {
        animator?.cancel()
        scaleX = 1f
        scaleY = 1f
    }

    fun isDifferentTag(tag: String): Boolean {
        return currentTag != tag
    }

    fun animateReaction(tag: String) {
        // The pop starts from the current scale, so a cancelled pop hands over smoothly to the new
        // one.
        animator?.cancel()
        currentTag = tag
        animator = ObjectAnimator.ofPropertyValuesHolder(
            this,
            PropertyValuesHolder.ofFloat(SCALE_X, scaleX, 3f, 1f),
            PropertyValuesHolder.ofFloat(SCALE_Y, scaleY, 3f, 1f)
        ).apply {
            duration = 450
            interpolator = Interpolators.scaleInterpolator()
        }.also {
            it.start()
        }
    }
}
