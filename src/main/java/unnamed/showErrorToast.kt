package unnamed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showCommonError
import pdb.app.base.toast.showErrorMessage

/**
 * Shows the error's message as an error toast (the common error text when it has none).
 */
fun Throwable.showErrorToast() {
    val text = message
    if (text.isNullOrEmpty()) AppToast.showCommonError() else AppToast.showErrorMessage(text)
}
