/*
 * Asks the user to confirm blocking a comment's author and, once they confirm, sends the block
 * request in the view model's coroutine scope. showBlockUserAlert builds a two-action dialog whose
 * single click listener routes every tap to onBlockConfirmClick. That method acts only on the OK
 * action, and on success it shows a toast and posts a BlockedUserEvent carrying the author's id.
 */
package unnamed

import android.content.Context
import android.view.View
import androidx.lifecycle.launch
import pdb.app.base.R.color
import pdb.app.base.R.id
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.common.UserViewModel
import pdb.app.wording.R

fun showBlockUserAlert(context: Context,
                       comment: Comment,
                       viewModel: UserViewModel,
                       userRepo: UserRepository) {
    val title = context.getString(R.string.common_block_user_alert_title)
    val message = context.getString(R.string.common_block_user_alert_content)
    // One listener serves both actions; the id of the tapped view tells confirm from cancel.
    val listener = View.OnClickListener { view -> onBlockConfirmClick(viewModel, userRepo, comment, view) }

    AppAlertDialog(context,
            title,
            message,
            clickListener = listener)
        .addActionsArray(arrayOf(AppAlertDialog.AlertAction(id.common_ok,
            context.getString(R.string.common_block_user_alert_confirm),
            context.getColorCompat(color.sematic_error)), AppAlertDialog.AlertAction(id.common_cancel,
            context.getString(R.string.common_cancel))), false)
        .show()
}

fun onBlockConfirmClick(viewModel: UserViewModel,
                        userRepo: UserRepository,
                        comment: Comment,
                        view: View) {
    // Cancel or any other view id falls through and does nothing.
    if (view.id == id.common_ok) {
        viewModel.launch {
            val userId = viewModel.userContext.getUserId()
            // A comment without an author id sends an empty id to the block call.
            val commentUserId = comment.authorUserId().orEmpty()
            val error = userRepo.blockUser(userId, commentUserId).error

            // A failed block request is reported by the error handler; stop here
            if (handleError(error)) {
                return@launch
            }

            AppToast.showSuccessResource(R.string.common_blocked_user)
            EventBus.post(BlockedUserEvent(commentUserId))
        }
    }
}
