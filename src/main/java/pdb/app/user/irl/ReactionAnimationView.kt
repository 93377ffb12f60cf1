/*
 * Stacks two centered 100 dp circles and animates them. One holds a close icon; the other is a
 * ReactionLikeView. Each is driven either continuously through updateProgress or by a one-shot
 * spring reaction. updateProgress fades in and grows the close icon as progress rises, cancelling
 * any reaction in flight. fadeOutImage fades it back out and sets suppressed, which blocks
 * updateProgress until resume is called. playImageReaction and playLikeReaction both go through
 * animateIn, which springs the chosen view upward with a wobble while it fades in and out.
 * currentAnimator and the three spring fields are shared so that any of these entry points can
 * cancel the others.
 */
package pdb.app.user.irl

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import com.airbnb.lottie.LottieAnimationView
import pdb.app.base.ui.PDBImageView
import pdb.app.base.utils.ViewScale
import pdb.app.user.R
import unnamed.Interpolators
import unnamed.withAlpha
import unnamed.clipToCircle
import unnamed.dp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.toColorStateList
import pdb.app.base.R as BaseR

class ReactionAnimationView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleRes: Int = -1
) : FrameLayout(context, attributeSet, defStyleRes) {
    /**
     * The close-icon image is added after likeView, so it draws on top of it.
     */
    private val image = PDBImageView(context)
    private val likeView = ReactionLikeView(context)
    /**
     * Holds the fade or reaction set. It is not cleared when that set finishes; only
     * updateProgress resets it to null.
     */
    private var currentAnimator: Animator? = null
    private var rotationAnimation: SpringAnimation? = null
    private var scaleAnimation: SpringAnimation? = null
    private var translationAnimation: SpringAnimation? = null

    /**
     * While true, updateProgress ignores all input. Only resume clears it.
     */
    private var suppressed = false

    init {
        val size = 100.dp
        likeView.alpha = 0f
        image.clipToCircle()
        image.setBackgroundColor(Color.BLACK.withAlpha(0.3f))
        image.adjustViewBounds = true
        image.scaleType = ImageView.ScaleType.FIT_XY
        // Padding is one sixth of the side on each edge, so the icon fills the middle two thirds.
        // For example, if 100 dp is 300 px, the padding is 50 px.
        val padding = (size * (1 / 6f)).toInt()
        image.setPadding(padding, padding, padding, padding)
        image.setImageResource(BaseR.drawable.ic_action_close)
        image.alpha = 0f
        addView(
            likeView,
            LayoutParams(size, size).also {
                it.gravity = Gravity.CENTER
            }
        )
        addView(
            image,
            LayoutParams(size, size).also {
                it.gravity = Gravity.CENTER
            }
        )
    }

    fun fadeOutImage() {
        // Only fades when the image is visible and no animator is recorded. A finished fade stays
        // recorded, so a second call does nothing until updateProgress clears it.
        if (currentAnimator == null && image.alpha > 0f) {
            suppressed = true
            ObjectAnimator.ofFloat(image, View.ALPHA, image.alpha, 0f).apply {
                duration = 500L
                interpolator = Interpolators.linear()
            }.also {
                it.start()
                currentAnimator = it
            }
        }
    }

    fun updateProgress(progress: Float) {
        if (suppressed) return
        // Manual progress takes over from a running reaction by stopping the fade set and all
        // three springs.
        if (currentAnimator != null) {
            currentAnimator?.cancel()
            rotationAnimation?.cancel()
            scaleAnimation?.cancel()
            translationAnimation?.cancel()
            currentAnimator = null
        }
        // Progress is amplified fivefold and capped only at the top. For example, 0.1 gives 0.5,
        // so alpha is 0.5 and scale 1.15. Anything from 0.2 up gives alpha 1 and scale 1.3.
        val value = progress.times(5).coerceAtMost(1f)
        image.alpha = value
        image.scaleX = 1f + value.times(0.3f)
        image.scaleY = 1f + value.times(0.3f)
    }

    fun resume() {
        suppressed = false
    }

    fun playImageReaction(onDone: () -> Unit) {
        // Each play method animates one view and hides the other. Stopping the Lottie playback
        // here also keeps it from running unseen.
        animateIn(image, onDone)
        likeView.stop()
        likeView.alpha = 0f
    }

    fun playLikeReaction(onDone: () -> Unit) {
        animateIn(likeView, onDone)
        likeView.restart()
        image.alpha = 0f
    }

    /**
     * The springs start from scale 1, rotation 15° and translation 0. They head toward scale 1.3,
     * rotation 0 and 40 dp upward. A damping ratio of 0.2 makes each overshoot and oscillate
     * before settling. Alpha fades in over 200 ms. It then fades out after an 800 ms delay, so the
     * set ends at about 1000 ms. The springs are not part of the set and may still be moving then.
     */
    fun animateIn(targetView: View, onDone: () -> Unit) {
        // Everything from an earlier reaction is stopped first, so two reactions never fight over
        // the same view properties.
        currentAnimator?.cancel()
        rotationAnimation?.cancel()
        scaleAnimation?.cancel()
        translationAnimation?.cancel()

        val animatorSet = AnimatorSet()
        val scaleSpring = SpringForce(1.3f)
            .setDampingRatio(0.2f)
            .setStiffness(400f)
        val scaleAnim = SpringAnimation(targetView, ViewScale())
            .setSpring(scaleSpring)
            .setMinimumVisibleChange(0.002f)
            .setStartValue(1f)
        val rotateSpring = SpringForce(0f)
            .setDampingRatio(0.2f)
            .setStiffness(400f)
        val rotationAnim = SpringAnimation(targetView, DynamicAnimation.ROTATION)
            .setSpring(rotateSpring)
            .setStartValue(15f)
        val translateSpring = SpringForce(dpToPx(-40).toFloat())
            .setDampingRatio(0.2f)
            .setStiffness(400f)
        val translateAnim = SpringAnimation(targetView, DynamicAnimation.TRANSLATION_Y)
            .setSpring(translateSpring)
            .setStartValue(0f)
        val phaseIn = ObjectAnimator.ofFloat(targetView, View.ALPHA, 0f, 1f).apply {
            duration = 200L
            interpolator = Interpolators.linear()
        }
        val phaseOut = ObjectAnimator.ofFloat(targetView, View.ALPHA, 1f, 0f).apply {
            duration = 200L
            startDelay = 800L
            interpolator = Interpolators.linear()
        }
        rotationAnim.start()
        scaleAnim.start()
        translateAnim.start()
        scaleAnimation = scaleAnim
        rotationAnimation = rotationAnim
        translationAnimation = translateAnim
        animatorSet.playTogether(phaseIn, phaseOut)
        animatorSet.start()
        // Attaching the listener after start still catches the end. Since cancel also reports an
        // end, onDone runs when a later animateIn or updateProgress cancels this set.
        animatorSet.addListener(AnimationEndListener(onDone))
        currentAnimator = animatorSet
    }

    /**
     * Shows a tinted icon in a 100 dp circle. A Lottie animation twice that size sits centered on
     * top of it, so the animation can spill past the circle.
     */
    class ReactionLikeView @JvmOverloads constructor(
        context: Context,
        attributeSet: AttributeSet? = null,
        defStyleRes: Int = -1
    ) : FrameLayout(context, attributeSet, defStyleRes) {
        private val image = PDBImageView(context)
        private val animationView = LottieAnimationView(context)
        init {
            val size = 100.dp
            image.clipToCircle()
            image.setBackgroundColor(Color.BLACK.withAlpha(0.3f))
            image.adjustViewBounds = true
            image.scaleType = ImageView.ScaleType.FIT_XY
            val padding = (size * (1 / 6f)).toInt()
            image.setPadding(padding, padding, padding, padding)
            image.setImageResource(R.drawable.ic_profile_like)
            image.imageTintList = context.getColorCompat(BaseR.color.solid_feed_work).toColorStateList()
            // The animation is loaded by name from the app's assets.
            animationView.setAnimation("likereact.json")
            addView(
                image,
                LayoutParams(size, size).also {
                    it.gravity = Gravity.CENTER
                }
            )
            addView(
                animationView,
                LayoutParams(size * 2, size * 2).also {
                    it.gravity = Gravity.CENTER
                }
            )
        }

        fun restart() {
            // Cancelling and rewinding to zero makes every restart play from the beginning, even
            // mid-playback.
            animationView.cancelAnimation()
            animationView.setProgress(0f)
            animationView.playAnimation()
        }

        fun stop() {
            animationView.cancelAnimation()
        }
    }
}
