/*
 * Click handler that logs a Twitter-share event, forwards the full share text with a fixed handle
 * appended, then dismisses the sheet.
 */
package pdb.app.profilebase.shareV2

import unnamed.Analytics

internal class ShareToSheetTwitterAction(
    private val sheet: ShareToSheet,
    private val shareFullContent: String,
) : () -> Unit {
    override fun invoke() {
        Analytics.log("shareSheetTwitterClick")
        sheet.forwardTextShare("$shareFullContent  @sample_handle")
        sheet.dismissAllowingStateLoss()
    }
}
