/*
 * Sends the view model's leave call for its cid, as a leave report when byReport is set.
 */
package pdb.app.chat.groups

import pdb.app.network.bean.NoDataResult
import kotlinx.coroutines.CoroutineScope

class SubmitMemberAction(
    private val byReport: Boolean,
    private val viewModel: ManageGroupInfoViewModel
) {
    suspend operator fun CoroutineScope.invoke(): NoDataResult {
        if (byReport) {
            // requireNotNull throws IllegalArgumentException before any API call when cid is null.
            return viewModel.api.submitLeaveReport(requireNotNull(viewModel.cid))
        }
        return viewModel.api.leaveGroup(requireNotNull(viewModel.cid))
    }
}
