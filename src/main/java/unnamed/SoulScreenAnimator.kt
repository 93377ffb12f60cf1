/*
 * Ties a view's slide animation to the layout's scrolling flag. It first registers the optional
 * RecyclerView with the layout, then collects the scrolling flow, and each new value replaces the
 * animation that is running. The call suspends until that flow completes or the calling coroutine
 * is cancelled.
 */
package unnamed

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.wigets.CoordinatorLayoutWithScrollState

suspend fun CoordinatorLayoutWithScrollState.animateOnScrollState(
    animView: View,
    recyclerView: RecyclerView?,
    hideAnim: (View) -> Animator = {
        AnimatorSet().apply {
            // The default hide slides the view down from wherever it is now to 200 dp.
            playTogether(
                ObjectAnimator.ofFloat(
                    animView, View.TRANSLATION_Y, animView.translationY, 200.dp.toFloat()
                )
            )
        }
    },
    showAnim: (View) -> Animator = {
        AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(
                    animView, View.TRANSLATION_Y, animView.translationY, 0f
                )
            )
        }
    },
) {
    recyclerView?.let { this.setCoordinateRecyclerView(it) }

    // Holds the last started animation so the next state change can cancel it before starting
    // another.
    var animation: Animator? = null
    // Cancel any running animation, then hide the view while scrolling and show it again otherwise.
    this.getIsScrolling().collectLatest { isScrolling ->
        animation?.cancel()
        // Both defaults start at the current translationY, so if the state flips halfway, the new
        // animation continues from where the cancelled one stopped.
        animation = if (isScrolling) hideAnim(animView) else showAnim(animView)
        animation?.start()
    }
}
