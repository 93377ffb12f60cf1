/*
 * Shows an alert when the face check finds no face in the chosen story, offering to replace the
 * image or do it later. The result goes to NoFaceDialogClickListener so that the ok action can
 * store its story back on the fragment.
 */
package pdb.app.user.irl.editor

import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.AppAlertDialog
import unnamed.FaceCheckResult
import unnamed.getColorCompat

/**
 * Runs for every no-face result consumed from the UI state. Unlike the content-block dialog it has
 * no empty-input guard, so every value it receives opens a dialog.
 */
internal class NoFaceDialogShower(private val fragment: StoryEditorFragment) : (FaceCheckResult) -> Unit {
    override fun invoke(result: FaceCheckResult) {
        // The listener routes by view id, so these ids must stay common_ok and
        // common_cancel to reach replace and later.
        AppAlertDialog(
            fragment.requireContext(),
            title = fragment.getString(WordingR.string.birth_edit_profile_no_face_title),
            content = fragment.getString(WordingR.string.birth_edit_profile_no_face_content),
            clickListener = NoFaceDialogClickListener(fragment, result)
        ).addActions(
            listOf(
                AppAlertDialog.AlertAction(id = R.id.common_ok, text = fragment.getString(WordingR.string.common_replace)),
                AppAlertDialog.AlertAction(
                    id = R.id.common_cancel,
                    text = fragment.getString(WordingR.string.maybe_later),
                    color = fragment.getColorCompat(R.color.gray_02),
                    backgroundColor = 0,
                ),
            )
        ).show()
    }
}
