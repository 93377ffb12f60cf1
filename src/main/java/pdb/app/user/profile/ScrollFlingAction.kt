/*
 * Decides where the peek tab settles when a fling ends. It reads the shared accumulated offset,
 * the scroller's top state, and the tab's own offset, then expands the tab or returns it to peek.
 */
package pdb.app.user.profile

import kotlin.jvm.internal.Ref
import unnamed.DensityUtils

internal class ScrollFlingAction(
    private val acceptScroller: Ref.BooleanRef,
    private val fragment: ProfileDetailFragment,
    private val offsetDy: Ref.IntRef,
    private val baseContent: ProfileScrollerView
) :
    Function1<Float, Unit> {

    override fun invoke(velocityY: Float) {
        val dp20 = DensityUtils.dpToPx(20)

        // The flag is cleared before the animation check, so scrolling is no longer accepted even
        // when the tab is already animating.
        acceptScroller.element = false

        // A tab that is already animating is left alone, so flings never interrupt a running
        // animation.
        if (fragment.binding.peekTab.isAnimating) return

        // Negative velocity always returns the tab to peek, whatever the offset.
        if (velocityY < 0f) {
            fragment.binding.peekTab.animateToPeek()
        } else {
            // Any positive accumulated offset, or a very fast fling, expands the tab; for example,
            // offsetDy 0 at velocity 500 with the list at its top still expands through the next
            // branch.
            if (offsetDy.element > 0 || velocityY > 10000f) {
                fragment.binding.peekTab.animateExpand(duration = 200)
            } else if (
                (!baseContent.canScrollVertically(-1) && velocityY > 100f) ||
                offsetDy.element >= dp20 ||
                fragment.binding.peekTab.offsetY >= dp20
            ) {
                fragment.binding.peekTab.animateExpand(duration = 200)
            } else {
                // For example, velocity 50, offsetDy 0 and a tab offset below 20 dp fall through
                // to peek.
                fragment.binding.peekTab.animateToPeek()
            }
        }
    }
}
