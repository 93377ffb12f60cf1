/*
 * Sets the story display height to the view's measured height minus 68dp and then sets up the
 * fragment UI, so it must run after that view has been measured.
 */
package pdb.app.user.irl.editor

import android.view.View
import unnamed.dp

internal class DeferredHeightApplier(
    private val view: View,
    private val fragment: StoryEditorFragment,
    private val showBottomAction: Boolean,
    private val ignoreSeeMoreIRL: Boolean,
) : Runnable {
    override fun run() {
        // Does nothing once the fragment no longer has a view, for example when it was destroyed
        // before this ran.
        if (fragment.view == null) return
        fragment.binding.storyEditorDisplay.setupHeight(view.measuredHeight - 68.dp)
        fragment.setupUi(showBottomAction, ignoreSeeMoreIRL)
    }
}
