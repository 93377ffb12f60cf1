/*
 * Shows a blurred, rounded card in which two circular covers slide in from opposite screen edges
 * while the card fades in and drifts up, then fades the card out once the longest of those
 * animations ends. showCovers loads both images with Glide, replaces any running animation with
 * one AnimatorSet and makes the view visible. The set's end listener calls hide and then
 * onDismiss. currentAnimator is the one slot that both showCovers and hide cancel before they
 * start their own animation.
 */
package pdb.app.user.irl

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.compose.runtime.internal.StabilityInferred
import androidx.core.view.isVisible
import pdb.app.base.R as BaseR
import pdb.app.blur.FastBlurEffect
import pdb.app.blur.view.BackdropVisualEffectFrameLayout
import pdb.app.user.R
import pdb.app.user.databinding.ViewIrlBeFriendsBinding
import unnamed.AppUtils
import unnamed.DensityUtils
import unnamed.GlideHolder
import unnamed.Interpolators
import unnamed.clipToCircle
import unnamed.clipToRoundedOutlineDp
import unnamed.fadeOut
import unnamed.getColorCompat
import unnamed.withAlpha

/**
 * IRL交友
 */
@StabilityInferred(parameters = 0)
class BeFriendsView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : BackdropVisualEffectFrameLayout(context, attributeSet, style) {
    private val binding: ViewIrlBeFriendsBinding
    /**
     * Holds whichever animation showCovers or hide started last, so the next call can cancel it.
     */
    private var currentAnimator: Animator? = null
    /**
     * Invoked just after hide has begun the fade-out at the end of the show sequence.
     */
    var onDismiss: (() -> Unit)? = null

    init {
        setVisualEffect(FastBlurEffect())
        simpleSize = 16f

        LayoutInflater.from(context).inflate(R.layout.view_irl_be_friends, this, true)
        // bind can take this view because inflate has already attached the layout's children under
        // it.
        binding = ViewIrlBeFriendsBinding.bind(this)

        binding.b.clipToCircle()
        binding.c.clipToCircle()
        clipToRoundedOutlineDp(16)

        // Only the bottom padding is replaced, with 32dp; the other three sides keep their current
        // values.
        val paddingBottom = DensityUtils.dpToPxInt(32)
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        // The 0.8 alpha keeps the colour partly see-through over the blurred backdrop.
        setBackgroundColor(getColorCompat(context, BaseR.color.bg_02).withAlpha(0.8f))
    }

    /**
     * 隐藏
     */
    fun hide() {
        currentAnimator?.cancel()
        // The end block sets visibility to GONE once the fade finishes.
        currentAnimator = fadeOut {
            isVisible = false
        }
    }

    /**
     * 展示
     */
    fun showCovers(mineCoverUrl: String, othersCoverUrl: String) {
        binding.b.let {
            GlideHolder.with(this).load(mineCoverUrl)
                .placeholder(R.drawable.ic_default_cover)
                .into(
                    binding.b
                )
        }
        binding.c.let {
            GlideHolder.with(this).load(othersCoverUrl)
                .placeholder(R.drawable.ic_default_cover)
                .into(
                    binding.c
                )
        }

        // Without removing the listener, cancelling an earlier show would hide the view and fire
        // onDismiss just as the new show begins.
        currentAnimator?.removeAllListeners()
        currentAnimator?.cancel()
        // All four animators start together, and the set ends when the longest one ends. That is
        // the 1500 ms upward drift, so the card stays up for about 1.5 s before hide runs.
        currentAnimator = AnimatorSet().apply {
            play(
                ObjectAnimator.ofFloat(
                    this@BeFriendsView,
                    View.ALPHA,
                    0f,
                    1f
                )
                    .apply {
                        duration = 150
                        interpolator = Interpolators.defaultInterpolator()
                    }
            ).with(
                ObjectAnimator.ofFloat(
                    binding.b, View.TRANSLATION_X,
                    AppUtils.getScreenWidth().toFloat(),
                    DensityUtils.dpToPx(20).toFloat()
                )
                    .apply {
                        duration = 350
                        interpolator = Interpolators.defaultInterpolator()
                    }
            ).with(
                ObjectAnimator.ofFloat(
                    binding.c, View.TRANSLATION_X,
                    -AppUtils.getScreenWidth().toFloat(),
                    DensityUtils.dpToPx(-20).toFloat()
                )
                    .apply {
                        duration = 350
                        interpolator = Interpolators.defaultInterpolator()
                    }
            ).with(
                ObjectAnimator.ofFloat(
                    this@BeFriendsView,
                    View.TRANSLATION_Y,
                    0f,
                    DensityUtils.dpToPx(-10).toFloat()
                )
                    .apply {
                        duration = 1500
                    }
            )
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    // Android also calls onAnimationEnd when the set is cancelled, so cancelling
                    // it also hides the view and fires onDismiss; showCovers removes this
                    // listener before it cancels.
                    hide()
                    onDismiss?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}

            })
            start()
        }
        // Needed because hide leaves the view GONE; without it, a second showCovers would animate
        // a view that is never drawn.
        isVisible = true
    }
}
