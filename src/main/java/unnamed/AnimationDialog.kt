/*
 * Plays a Lottie asset full screen in a dialog: the view is built in init, playback starts when
 * the dialog is shown, and the end of the single run dismisses it.
 */
package unnamed

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * A see-through dialog that plays a Lottie animation from assets once and closes itself.
 */
class AnimationDialog(context: Context, private val assetName: String) : Dialog(context) {

    init {
        // Must come before setContentView, or the window rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val animationView = LottieAnimationView(context).apply {
            setAnimation(assetName)
            // Zero repeats means one run, so onAnimationEnd fires once and closes the dialog.
            repeatCount = 0
            repeatMode = LottieDrawable.RESTART
            addAnimatorListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    dismiss()
                }
            })
        }
        setContentView(
            animationView,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
        // With a transparent window background only the animation is seen.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Starting on show rather than in init keeps the run from playing before the dialog is
        // visible.
        setOnShowListener { animationView.playAnimation() }
    }
}
