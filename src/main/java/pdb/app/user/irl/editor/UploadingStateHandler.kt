/*
 * Consumes the loading flag. True shows the uploading message through showLoading, and false calls
 * refreshState on the fragment.
 */
package pdb.app.user.irl.editor

import pdb.app.wording.R

internal class UploadingStateHandler(private val fragment: StoryEditorFragment) : (Boolean) -> Unit {
    override fun invoke(enabled: Boolean) {
        if (enabled) {
            fragment.showLoading(fragment.getString(R.string.common_uploading))
        } else {
            fragment.refreshState()
        }
    }
}
