/*
 * Shows a looping swipe hint animation that fills this layout. Playback starts as soon as the view
 * is constructed, so its owner doesn't need to call anything.
 */
package pdb.app.user.irl

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable

class IRLSwipeGuideView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : FrameLayout(context, attributeSet, style) {

    val animationView = LottieAnimationView(context)

    init {
        // Loads the Lottie animation from the app's assets by file name.
        animationView.setAnimation("irl_swipe_guide.json")
        addView(animationView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            gravity = Gravity.CENTER_HORIZONTAL
        })
        animationView.adjustViewBounds = true
        // Center crop fills the whole area and cuts off whatever doesn't fit the view's aspect
        // ratio.
        animationView.scaleType = ImageView.ScaleType.CENTER_CROP
        animationView.repeatMode = LottieDrawable.RESTART
        // Restart mode with an infinite count replays from the first frame endlessly.
        animationView.repeatCount = ValueAnimator.INFINITE
        // Starts from the first frame before playAnimation() runs.
        animationView.progress = 0f
        animationView.playAnimation()
    }
}
