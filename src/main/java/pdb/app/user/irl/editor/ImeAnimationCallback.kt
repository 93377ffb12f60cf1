/*
 * Runs on each keyboard animation step. It records the current keyboard offset and showing state
 * into mutable references from the caller. It also moves the tab panel and the style panel by that
 * offset plus the navigation bar height.
 */
package pdb.app.user.irl.editor

import android.widget.LinearLayout
import pdb.app.user.irl.editor.widgets.StoryEditorPanelView
import kotlin.jvm.internal.Ref.BooleanRef
import kotlin.jvm.internal.Ref.IntRef

class ImeAnimationCallback(
    private val isImeShowing: BooleanRef,
    private val navBarHeight: IntRef,
    private val imeHeight: IntRef,
    private val fragment: StoryEditorFragment,
    private val tabPanel: LinearLayout,
    private val stylePanel: StoryEditorPanelView
) : (Int, Float) -> Unit {

    override fun invoke(imeOffset: Int, fraction: Float) {
        // The keyboard counts as showing only once the offset exceeds the nav bar height. For
        // example, an offset of 40 with a nav bar of 48 is still treated as hidden.
        isImeShowing.element = imeOffset > navBarHeight.element
        imeHeight.element = imeOffset
        fragment.applyPanelOffset(tabPanel, navBarHeight.element + imeOffset)
        stylePanel.setTranslation(imeOffset + navBarHeight.element)
    }
}
