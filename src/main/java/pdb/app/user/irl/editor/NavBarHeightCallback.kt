/*
 * Reacts to a new navigation bar height by storing it in a shared reference. Then, while the
 * fragment has a view, it sizes the bottom safe space and pads the style panel and its tabs to
 * match.
 */
package pdb.app.user.irl.editor

import androidx.core.view.isVisible
import pdb.app.user.irl.editor.widgets.StoryEditorPanelView
import unnamed.AppUtils
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.IntRef

class NavBarHeightCallback(
    private val navBarHeight: IntRef,
    private val fragment: StoryEditorFragment,
    private val isImeShowing: BooleanRef,
    private val stylePanel: StoryEditorPanelView
) : (Int) -> Unit {

    override fun invoke(navHeight: Int) {
        navBarHeight.element = navHeight
        // The height is stored before this check, so later callbacks still see it when no view
        // exists.
        if (fragment.view == null) {
            return
        }
        val tvBack = fragment.binding.tvBack
        val tvDone = fragment.binding.tvDone
        // The safe space is resized only while the back or done label is visible.
        if (tvBack.isVisible || tvDone.isVisible) {
            fragment.binding.bottomSafeSpace.apply {
                layoutParams = layoutParams.apply {
                    height = AppUtils.addDpOffset(navBarHeight.element)
                }
            }
        }
        // The panel's bottom padding follows the nav bar only while the keyboard is hidden. The
        // tab padding below is updated either way.
        if (!isImeShowing.element) {
            stylePanel.setPadding(
                stylePanel.paddingLeft,
                stylePanel.paddingTop,
                stylePanel.paddingRight,
                navBarHeight.element
            )
        }
        stylePanel.setTabBottomPadding(navBarHeight.element)
    }
}
