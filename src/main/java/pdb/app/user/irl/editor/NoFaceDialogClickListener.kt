/*
 * Handles the no-face dialog buttons. Ok stores the checked story on the fragment and opens the
 * media picker to replace it, while cancel tells the view model to ignore this face-check result.
 */
package pdb.app.user.irl.editor

import android.view.View
import pdb.app.base.R
import unnamed.FaceCheckResult
import unnamed.PickImageRequest

internal class NoFaceDialogClickListener(private val fragment: StoryEditorFragment, private val result: FaceCheckResult) : View.OnClickListener {
    override fun onClick(view: View) {
        when (view.id) {
            R.id.common_ok -> {
                fragment.story = result.story
                fragment.mediaPickerLauncher.launch(PickImageRequest.create())
            }
            R.id.common_cancel -> {
                fragment.viewModel.ignoreNoFace(result)
            }
        }
    }
}
