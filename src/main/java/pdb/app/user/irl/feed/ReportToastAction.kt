/*
 * Shows the same fixed success toast each time it is invoked.
 */
package pdb.app.user.irl.feed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage

object ReportToastAction : () -> Unit {
    override fun invoke() {
        AppToast.showSuccessMessage("TODO Report")
    }
}
