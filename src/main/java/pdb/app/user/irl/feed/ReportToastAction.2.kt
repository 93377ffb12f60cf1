/*
 * Stateless singleton action that shows a fixed success toast message.
 */
package pdb.app.user.irl.feed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage

internal object ReportToastAction : () -> Unit {
    override fun invoke() {
        AppToast.showSuccessMessage("TODO Report")
    }
}
