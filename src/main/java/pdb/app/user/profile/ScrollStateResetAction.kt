/*
 * Resets the shared gesture flags and offset to their starting values so the next gesture begins
 * fresh.
 */
package pdb.app.user.profile

import kotlin.jvm.internal.Ref

internal class ScrollStateResetAction(
    private val hasMoveUp: Ref.BooleanRef,
    private val isStartMove: Ref.BooleanRef,
    private val acceptScroller: Ref.BooleanRef,
    private val offsetDy: Ref.IntRef,
    private val fragment: ProfileDetailFragment
) :
    Function0<Unit> {

    override fun invoke() {
        hasMoveUp.element = false
        isStartMove.element = false
        // Scrolling is accepted again here, undoing the false set at fling time.
        acceptScroller.element = true
        offsetDy.element = 0
        // A tab caught mid-animation is sent back to peek; a still tab keeps its position.
        if (fragment.binding.peekTab.isAnimating) {
            fragment.binding.peekTab.animateToPeek()
        }
    }
}
