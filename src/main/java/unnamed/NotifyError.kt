package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.network.bean.Error

/** Tells the user about a failed call when [show] and the call failed; true when it failed. */
fun Error.notifyError(show: Boolean): Boolean {
    if (code.isEmpty()) return false
    if (show) AppToast.showErrorMessage(message?.takeIf { it.isNotEmpty() } ?: code)
    return true
}
