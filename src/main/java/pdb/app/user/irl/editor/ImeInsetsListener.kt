/*
 * Handles a keyboard insets update. It decides whether the keyboard is showing and passes that to
 * the style panel. When the keyboard is hidden it notifies the mask editor. Finally it stores the
 * height and offsets the tab panel by that height.
 */
package pdb.app.user.irl.editor

import android.widget.LinearLayout
import pdb.app.user.irl.editor.widgets.StoryEditorPanelView
import kotlin.jvm.internal.Ref.BooleanRef
import unnamed.ImeInsets
import kotlin.jvm.internal.Ref.IntRef

class ImeInsetsListener(
    private val isImeShowing: BooleanRef,
    private val navBarHeight: IntRef,
    private val stylePanel: StoryEditorPanelView,
    private val fragment: StoryEditorFragment,
    private val imeHeight: IntRef,
    private val tabPanel: LinearLayout
) : (ImeInsets) -> Unit {

    override fun invoke(it: ImeInsets) {
        isImeShowing.element = it.height() > navBarHeight.element
        stylePanel.setImeShow(isImeShowing.element)

        // The binding is read only while the fragment still has a view.
        if (fragment.view != null) {
            if (!isImeShowing.element) {
                fragment.binding.storyMaskEditor.onImeHidden()
            }
        }
        imeHeight.element = it.height(false)
        fragment.applyPanelOffset(tabPanel, imeHeight.element)
    }
}
