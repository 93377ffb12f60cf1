/*
 * A circular floating button that draws an inner image over a filled background and can animate
 * into its expanded look. animateExpand rotates the inner image from -45 to 0 degrees while fading
 * the background alpha from 0 to 255. onAlphaUpdate gives a thin white ring the complementary
 * alpha, so the ring fades out as the fill appears, and onDraw strokes that ring. Only one
 * animation runs at a time, because each start cancels the one held in currentAnimator.
 */
package pdb.app.user.profile

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.get
import kotlin.math.min
import pdb.app.base.R
import unnamed.AnimationInterpolators
import unnamed.DensityUtils
import unnamed.getColorCompat

@StabilityInferred(parameters = 0)
class AddCloseImageButton @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : FrameLayout(context, attributeSet, style) {

    private var expanded = true
    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val imageView: ImageView = ImageView(context)
    private var currentAnimator: Animator? = null

    init {
        strokePaint.color = getColorCompat(context,R.color.white)
        strokePaint.strokeWidth = DensityUtils.dpToPxFloat(1, context)
        strokePaint.style = Paint.Style.STROKE
        // The ring starts transparent and is visible only while the background alpha is below 255
        // during an animation.
        strokePaint.alpha = 0

        setBackgroundResource(R.drawable.ic_fab_add)
        imageView.setImageResource(R.drawable.ic_plus_32)
        // The image is the first child, which animateExpand reaches through this[0] to rotate it.
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun onAlphaUpdate(valueAnimator: ValueAnimator) {
        background.alpha = valueAnimator.animatedValue as Int
        // Example: an animated value of 64 gives a fill alpha of 64 and a ring alpha of 191, and
        // at 255 the ring is fully transparent.
        strokePaint.alpha = 255 - background.alpha
        invalidate()
    }

    fun animateExpand() {
        expanded = true
        // The running set is cancelled first, so two sets never write the rotation and alpha at
        // the same time.
        currentAnimator?.cancel()
        val animatorSet = AnimatorSet()
        animatorSet.duration = 880
        animatorSet.interpolator = AnimationInterpolators.defaultInterpolator()

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(this[0], View.ROTATION, -45f, 0f),
            ValueAnimator.ofInt(0, 255).apply { addUpdateListener(this@AddCloseImageButton::onAlphaUpdate) }
        )
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // The 10dp elevation is applied only once the set ends, not while it fades in.
                elevation = DensityUtils.dpToPxFloat(10, context)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        currentAnimator = animatorSet
        animatorSet.start()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val halfWidth = width / 2f
        val halfHeight = height / 2f
        canvas.apply {
            // The radius is the smaller half-dimension, so the ring stays inside non-square
            // bounds; for example, 56x48 px gives radius 24 centred at (28, 24).
            val radius = min(halfWidth, halfHeight)
            drawCircle(halfWidth, halfHeight, radius, strokePaint)
        }
    }

    /**
     * Replaces only the inner image; the background and ring are untouched.
     */
    fun setImageResource(@DrawableRes resId: Int) {
        imageView.setImageResource(resId)
    }

}
