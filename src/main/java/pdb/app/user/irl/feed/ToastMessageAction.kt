/*
 * Shows the error event's message as an error toast; no other field of the event is read.
 */
package pdb.app.user.irl.feed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage

import unnamed.ErrorEvent

internal object ToastMessageAction : (ErrorEvent) -> Unit {
    override fun invoke(it: ErrorEvent) {
        AppToast.showErrorMessage(it.message)
    }
}
