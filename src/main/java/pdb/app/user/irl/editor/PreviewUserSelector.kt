/*
 * Loads the preview feed for the given user id. A null id does nothing.
 */
package pdb.app.user.irl.editor

internal class PreviewUserSelector(private val previewUserId: String?, private val fragment: StoryEditorFragment) : (() -> Unit) {
    override fun invoke() {
        previewUserId?.let { fragment.viewModel.loadPreviewFeed(it) }
    }
}
