/*
 * Callback that stops the given story display's progress when it is invoked.
 */
package pdb.app.user.irl.editor

import pdb.app.user.irl.editor.widgets.StoryEditorDisplay

internal class DisplayRefreshAction(private val display: StoryEditorDisplay) : (() -> Unit) {
    override fun invoke() {
        display.stopProgress()
    }
}
