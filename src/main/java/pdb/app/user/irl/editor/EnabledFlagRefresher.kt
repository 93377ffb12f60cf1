/*
 * Consumes the done flag. True runs the fragment's back-press handling, and false does nothing.
 */
package pdb.app.user.irl.editor

import unnamed.handleBackPressed

internal class EnabledFlagRefresher(private val fragment: StoryEditorFragment) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (enabled) {
            fragment.handleBackPressed()
        }
    }
}
