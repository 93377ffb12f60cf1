/*
 * Click handler that logs a copy-link event, copies the full share text to the clipboard, then
 * dismisses the sheet.
 */
package pdb.app.profilebase.shareV2

import unnamed.AppContext
import unnamed.Analytics
import unnamed.copyText

internal class ShareToSheetCopyLinkAction(
    private val shareFullContent: String,
    private val sheet: ShareToSheet,
) : () -> Unit {
    override fun invoke() {
        Analytics.log("shareSheetCopyLinkClick")
        AppContext.instance.copyText(shareFullContent)

        sheet.dismissAllowingStateLoss()
    }
}
