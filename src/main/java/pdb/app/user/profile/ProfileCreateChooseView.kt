/*
 * A full-screen overlay that inflates a background image, a black scrim, a title, a subtitle and
 * two options, and can animate them away. animateHide fades the scrim from its current alpha to 0
 * and the background image to transparent, and slides the title and subtitle up by 160 px. At the
 * same time it moves the left and right options outward by half the view width, then sets the view
 * GONE. Init sets GONE and calls animateHide at once, so the view starts hidden. Both options
 * share one listener given through setClickListener.
 */
package pdb.app.user.profile

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import pdb.app.user.R
import pdb.app.user.databinding.ViewProfileChooseBinding
import unnamed.AnimationInterpolators

@StabilityInferred(parameters = 0)
class ProfileCreateChooseView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : ConstraintLayout(context, attributeSet, style) {

    /**
     * Read by isShowing; animateHide sets it to false.
     */
    private var shown = false

    private val scrimDrawable = ColorDrawable(Color.BLACK)
    private val backgroundImage: ImageView
    private val binding: ViewProfileChooseBinding
    private var currentAnimator: Animator? = null
    private val translationDistance = 160f

    init {
        LayoutInflater.from(context).inflate(R.layout.view_profile_choose, this, true)
        backgroundImage = findViewById(R.id.ivBg)
        findViewById<View>(R.id.mask).background = scrimDrawable
        // 204 of 255 gives the scrim about 80% opacity.
        scrimDrawable.alpha = 204
        visibility = View.GONE
        // bind(this) reuses the children just inflated into this view rather than inflating them
        // again.
        binding = ViewProfileChooseBinding.bind(this)
        // Swallow clicks so they do not reach the views underneath.
        setOnClickListener {  }
        // This runs before layout, so width is 0 and the options get no horizontal slide on this
        // first hide.
        animateHide()
    }

    private fun onScrimUpdate(valueAnimator: ValueAnimator) {
        // Both values follow the same interpolated fraction. For example, at a fraction of 0.5
        // from a scrim alpha of 204, the image alpha is 0.5 and the scrim alpha is 102.
        backgroundImage.alpha = 1 - valueAnimator.animatedFraction
        scrimDrawable.alpha = valueAnimator.animatedValue as Int
    }

    fun animateHide() {
        shown = false
        currentAnimator?.cancel()
        val animatorSet = AnimatorSet()
        animatorSet.duration = 680
        animatorSet.interpolator = AnimationInterpolators.defaultInterpolator()

        animatorSet.playTogether(
            ValueAnimator.ofInt(scrimDrawable.alpha, 0).apply { addUpdateListener(this@ProfileCreateChooseView::onScrimUpdate) },
            ObjectAnimator.ofPropertyValuesHolder(
                binding.tvTitle,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -translationDistance)
            ),
            ObjectAnimator.ofPropertyValuesHolder(
                binding.tvSubtitle,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, -translationDistance)
            ),
            ObjectAnimator.ofPropertyValuesHolder(
                binding.leftOption,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, width/-2f)
            ),
            ObjectAnimator.ofPropertyValuesHolder(
                binding.rightOption,
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, width/2f)
            )
        )
        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Once the set ends, the overlay is removed from layout and stops taking touches.
                visibility = GONE
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
        currentAnimator = animatorSet
        animatorSet.start()
    }

    fun isShowing(): Boolean {
        return shown
    }

    fun setClickListener(clickListener: OnClickListener) {
        // One listener serves both options; the listener tells them apart by the view passed to
        // onClick.
        binding.leftOption.setOnClickListener(clickListener)
        binding.rightOption.setOnClickListener(clickListener)
    }

    companion object

}
