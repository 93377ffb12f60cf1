/*
 * When the shared flag says the keyboard is hidden, clears the input panel's bottom padding,
 * resets its offset to zero and stops it accepting insets.
 */
package pdb.app.user.irl.feed

import kotlin.jvm.internal.Ref

class ImeHiddenAction(
    private val isImeShowing: Ref.BooleanRef,
    private val panel: InputPanel
) : () -> Unit {
    override fun invoke() {
        if (!isImeShowing.element) {
            val pad = panel.paddingTop
            panel.setPadding(panel.paddingLeft, pad, panel.paddingRight, 0)
            panel.updateOffset(0f)
            panel.setAcceptInset(false)
        }
    }
}
