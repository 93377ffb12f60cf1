/*
 * Stateless action that shows an AppError's message as an error toast.
 */
package pdb.app.user.irl.feed

import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import unnamed.AppError

internal object ToastErrorAction : (AppError) -> Unit {
    override fun invoke(it: AppError) = AppToast.showErrorMessage(it.message)
}
