/*
 * Shows a success toast with a fixed message when invoked; it takes no arguments.
 */
package pdb.app.user.irl.feed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessMessage

internal object ReportTodoAction : () -> Unit {
    override fun invoke() {
        AppToast.showSuccessMessage("TODO Report")
    }
}
