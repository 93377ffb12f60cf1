package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.network.bean.Error

/**
 * True when the API answered with an error (a non-empty code); the error's message is then shown
 * as a toast unless showToast is false.
 */
fun Error.showError(showToast: Boolean = true): Boolean {
    if (code.isEmpty()) return false
    if (showToast) AppToast.showErrorMessage(message?.takeIf { it.isNotEmpty() } ?: code)
    return true
}

@JvmName("showErrorOf")
fun showError(error: Error, showToast: Boolean = true): Boolean = error.showError(showToast)
