/*
 * Shows the message of each ErrorInfo it receives as an error toast.
 */
package pdb.app.user.irl.feed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import unnamed.ErrorInfo

object ErrorToastAction : (ErrorInfo) -> Unit {
    override fun invoke(it: ErrorInfo) {
        AppToast.showErrorMessage(it.message)
    }
}
