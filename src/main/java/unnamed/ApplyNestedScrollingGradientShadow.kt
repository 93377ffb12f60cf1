package unnamed

import android.animation.Animator
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Moves [topShadow] (a floating button or shadow over [contentView]) with the list's scrolling:
 * while the user scrolls, the animator of [topShadowShowAnimatorCreator] runs (e.g. slide the
 * button out); when the list comes to rest, the one of [topShadowShowAnimatorCreatorHide] (slide
 * it back). A running animator is cancelled before the next starts. Suspends until the calling
 * coroutine is cancelled, then stops listening. [rootView] is the screen the views belong to; the
 * effect ends with it.
 */
suspend fun applyNestedScrollingGradientShadow(
    rootView: View,
    topShadow: View,
    contentView: RecyclerView,
    topShadowShowAnimatorCreator: () -> Animator,
    topShadowShowAnimatorCreatorHide: () -> Animator,
) {
    var running: Animator? = null
    var shown = false
    val listener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (!rootView.isAttachedToWindow || !topShadow.isAttachedToWindow) return
            val scrolling = newState != RecyclerView.SCROLL_STATE_IDLE
            if (scrolling == shown) return
            shown = scrolling
            running?.cancel()
            running = (if (scrolling) topShadowShowAnimatorCreator() else topShadowShowAnimatorCreatorHide()).also { it.start() }
        }
    }
    suspendCancellableCoroutine<Unit> { cont ->
        contentView.addOnScrollListener(listener)
        cont.invokeOnCancellation {
            contentView.post {
                contentView.removeOnScrollListener(listener)
                running?.cancel()
            }
        }
    }
}
