/*
 * Asks the sheet's view model to load channels for the current user, scoped to the sheet's view
 * lifecycle.
 */
package pdb.app.profilebase.shareV2

import pdb.app.common.UserContext

internal class ShareToSheetLoadAction(
    private val sheet: ShareToSheet,
) : () -> Unit {
    override fun invoke() {
        sheet.viewModelOf().loadChannels(UserContext.instance(), sheet.viewLifecycleOwner)
    }
}
