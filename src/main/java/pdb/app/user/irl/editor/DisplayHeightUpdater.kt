/*
 * Sets the story display height to the view's measured height less 68dp. Run it only after
 * measuring.
 */
package pdb.app.user.irl.editor

import android.view.View
import unnamed.dp

internal class DisplayHeightUpdater(private val view: View, private val fragment: StoryEditorFragment) : Runnable {
    override fun run() {
        fragment.binding.storyEditorDisplay.setupHeight(view.measuredHeight - 68.dp)
    }
}
