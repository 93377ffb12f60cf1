/*
 * Click handler that logs a more-options event, passes the full share text to ShareLinks.shareText
 * with the app context, then dismisses the sheet.
 */
package pdb.app.profilebase.shareV2

import unnamed.AppContext
import unnamed.Analytics
import unnamed.ShareLinks

internal class ShareToSheetMoreAction(
    private val shareFullContent: String,
    private val sheet: ShareToSheet,
) : () -> Unit {
    override fun invoke() {
        Analytics.log("shareSheetMoreClick")
        ShareLinks.shareText(AppContext.instance, shareFullContent)
        sheet.dismissAllowingStateLoss()
    }
}
