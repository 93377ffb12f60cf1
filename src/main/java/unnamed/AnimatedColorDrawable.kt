package unnamed

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.graphics.drawable.ColorDrawable
import androidx.lifecycle.Lifecycle

/**
 * A colour background that fades from one colour to another; the fade stops with [Lifecycle].
 */
class AnimatedColorDrawable : ColorDrawable() {
    private var animator: ValueAnimator? = null

    /** Fades from [from] to [to] over [durationMs]. */
    fun start(from: Int, to: Int, lifecycle: Lifecycle, durationMs: Long = 300) {
        animator?.cancel()
        color = from
        animator = ValueAnimator.ofObject(ArgbEvaluator(), from, to).apply {
            duration = durationMs
            addUpdateListener { color = it.animatedValue as Int }
            start()
        }
        lifecycle.doOnDestroy { animator?.cancel() }
    }
}
