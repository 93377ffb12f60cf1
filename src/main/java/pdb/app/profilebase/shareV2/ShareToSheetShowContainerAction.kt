/*
 * Forwards a story click to the sheet; the cast throws ClassCastException unless the view is a
 * ShareContainer.
 */
package pdb.app.profilebase.shareV2

import android.view.View

internal class ShareToSheetShowContainerAction(
    private val sheet: ShareToSheet,
    private val view: View,
) : () -> Unit {
    override fun invoke() {
        sheet.forwardStoryClick(view as ShareContainer)
    }
}
