/*
 * A loading indicator that stacks a looping Lottie animation at the top centre above a semi-bold
 * caption. The caption is pinned to the bottom centre, 64dp above the bottom edge. Both children
 * are built in code in init, and the animation starts playing there. setTextColor changes only the
 * caption.
 */
package pdb.app.base.wigets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.DpConverter
import unnamed.FontWeight2
import unnamed.getColorCompat

class AnimLoadingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    val animView: LottieAnimationView
    val tvText: TextView

    init {
        animView = LottieAnimationView(context).also {
            // Loaded by file name from the app's assets.
            it.setAnimation("loading.json")
            // Loops forever and restarts from the first frame, starting as soon as the view is
            // built, so callers need not start it.
            it.repeatCount = LottieDrawable.INFINITE
            it.repeatMode = LottieDrawable.RESTART
            it.playAnimation()
            addView(it, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.gravity = Gravity.CENTER_HORIZONTAL
            })
        }

        tvText = PBDTextView(context).apply {
            textSize = 14f
            setFontWeight(FontWeight2.SemiBold)
            setTextColor(context.getColorCompat(R.color.gray_02))
            // The caption comes from the wording module's string resources.
            setText(WordingR.string.loading)

            addView(this, LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT).also {
                it.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
                it.bottomMargin = DpConverter.toPx(64)
            })
        }
    }

    fun setTextColor(color: Int) {
        tvText.setTextColor(color)
    }
}
