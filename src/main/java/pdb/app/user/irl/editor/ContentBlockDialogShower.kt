/*
 * Shows the alert for blocked content, with one action to replace the media and one to read the
 * guidelines. ContentBlockClickListener dispatches on the same common_ok and common_cancel ids
 * that are set here, so the two must change together.
 */
package pdb.app.user.irl.editor

import pdb.app.base.R
import pdb.app.wording.R as WordingR
import unnamed.AppAlertDialog
import unnamed.getColorCompat

internal class ContentBlockDialogShower(private val fragment: StoryEditorFragment) : (String) -> Unit {
    override fun invoke(text: String) {
        // Empty text means there is nothing to report, so no dialog is shown.
        if (text.isEmpty()) return
        AppAlertDialog(
            fragment.requireContext(),
            title = fragment.getString(WordingR.string.irl_content_block_title),
            content = fragment.getString(WordingR.string.irl_content_block_content),
            clickListener = ContentBlockClickListener(fragment)
        ).setActions(
            arrayOf(
                AppAlertDialog.AlertAction(backId = R.id.common_ok, content = fragment.getString(WordingR.string.common_replace)),
                AppAlertDialog.AlertAction(
                    backId = R.id.common_cancel,
                    content = fragment.getString(WordingR.string.read_guideline),
                    textColor = fragment.getColorCompat(R.color.gray_02),
                    iconRes = 0,
                ),
            )
        ).show()
    }
}
