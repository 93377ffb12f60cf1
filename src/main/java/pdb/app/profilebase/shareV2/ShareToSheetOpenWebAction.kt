/*
 * Click handler that calls PDBHybirdActivity.launchBubble with the sheet's context; requireContext
 * throws if the sheet is not attached.
 */
package pdb.app.profilebase.shareV2

import pdb.app.common.web.PDBHybirdActivity

internal class ShareToSheetOpenWebAction(
    private val sheet: ShareToSheet,
) : () -> Unit {
    override fun invoke() {
        PDBHybirdActivity.launchBubble(sheet.requireContext())
    }
}
