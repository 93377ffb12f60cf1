/*
 * Passes non-empty content-block text to the fragment's content-block dialog and ignores empty
 * text.
 */
package pdb.app.user.irl.editor

internal class TextSubmitHandler(private val fragment: StoryEditorFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        if (text.isEmpty()) {
            return
        }
        fragment.showContentBlockDialog(text)
    }
}
