/*
 * Shows one icon, tinted white, that reacts when reacted turns true: it switches to another tint
 * color and plays a 300 ms scale-and-tilt bounce. Turning reacted back to false cancels that
 * animation and restores the white tint and neutral transform. The reacted setter and
 * playReactionAnimation call into each other. The setter's change check stops that from looping.
 */
package pdb.app.user.irl

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import pdb.app.user.R
import unnamed.dp
import unnamed.getColorCompat
import pdb.app.base.R as BaseR

class ReactionActionView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleRes: Int = 0
) : FrameLayout(context, attributeSet, defStyleRes) {
    /**
     * The inner image is built with the frame's own attributeSet and defStyleRes, so styling
     * passed to the frame also reaches it.
     */
    private val imageView = AppCompatImageView(context, attributeSet, defStyleRes)
    /**
     * Holds the set most recently started, so a replay or an un-react can cancel it before
     * changing the icon.
     */
    private var reactionAnimator: Animator? = null

    init {
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageView.adjustViewBounds = true
        imageView.scaleType = ImageView.ScaleType.FIT_XY
        // FIT_XY stretches the drawable over the padded area, so this 18 dp inset on every side is
        // what keeps the icon smaller than the frame.
        imageView.setPadding(18.dp, 18.dp, 18.dp, 18.dp)
        imageView.foreground = null
        imageView.setImageResource(R.drawable.ic_profile_like)
        imageView.imageTintList = ColorStateList.valueOf(context.getColorCompat(BaseR.color.white))
    }

    var reacted: Boolean = false
        set(value) {
            // Setting the same value twice does nothing, which keeps repeat assignments from
            // replaying or resetting.
            if (field != value) {
                field = value
                if (value) {
                    playReactionAnimation()
                } else {
                    // Cancelling first leaves the view wherever the bounce stopped, and reset then
                    // snaps tint, scale and rotation back to their resting values.
                    reactionAnimator?.cancel()
                    reset()
                }
            }
        }

    fun reset() {
        imageView.imageTintList = ColorStateList.valueOf(context.getColorCompat(BaseR.color.white))
        imageView.scaleX = 1f
        imageView.scaleY = 1f
        imageView.rotation = 0f
    }

    fun playReactionAnimation() {
        reactionAnimator?.cancel()

        val animatorSet = AnimatorSet()
        val animators = mutableListOf<Animator>()
        // The assignment goes through the setter, which calls this method once more with reacted
        // already true, so that nested call skips this branch.
        if (!reacted) {
            reacted = true
        }
        imageView.imageTintList = ColorStateList.valueOf(context.getColorCompat(BaseR.color.solid_feed_work))
        // Each keyframe list starts from the current value, so an interrupted bounce continues
        // smoothly: scale goes current→1.2→1 and rotation current→-20°→0 over 300 ms.
        val scale = ObjectAnimator.ofPropertyValuesHolder(
            imageView,
            PropertyValuesHolder.ofFloat(View.SCALE_X, imageView.scaleX, 1.2f, 1f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, imageView.scaleY, 1.2f, 1f),
            PropertyValuesHolder.ofFloat(View.ROTATION, imageView.rotation, -20f, 0f)
        ).apply {
            duration = 300L
        }
        animators += scale

        this.reactionAnimator = animatorSet
        animatorSet.playTogether(animators)
        animatorSet.start()
    }
}
