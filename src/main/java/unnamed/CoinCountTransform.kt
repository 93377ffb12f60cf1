/*
 * Picks the enter and exit animation for the coin count. It compares the new value with the old
 * one and uses the four slide offset objects to choose the direction. Both sides also fade, and
 * clipping is off so the moving numbers may draw outside the item's bounds.
 */
package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith

internal object CoinCountTransform : Function1<AnimatedContentTransitionScope<Int>, ContentTransform> {
  override fun invoke(it: AnimatedContentTransitionScope<Int>): ContentTransform = with(it) {
    // Only a strictly larger target counts as forward, so an equal value takes the backward
    // branch.
    val direction = if (this.targetState > this.initialState) 1 else -1
    (if (direction > 0) {
      // Increase, for example 5 to 8: the new number rises in from one height below while the old
      // one leaves upward.
      slideInVertically(initialOffsetY = ForwardSlideInOffset) + fadeIn() togetherWith
        slideOutVertically(targetOffsetY = ForwardSlideOutOffset) + fadeOut()
    } else {
      // Decrease: the new number drops in from above while the old one leaves downward.
      slideInVertically(initialOffsetY = BackwardSlideInOffset) + fadeIn() togetherWith
        slideOutVertically(targetOffsetY = BackwardSlideOutOffset) + fadeOut()
    }).using(
      SizeTransform(clip = false)
    )
  }
}
