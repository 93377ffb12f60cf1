/*
 * Writes search results into the UI state's searchMemberList only while the view model holds a
 * search request that is not a cancel request.
 */
package pdb.app.chat.groups

import pdb.app.im.api.models.GroupMember2

class SearchMembersResult(
    private val viewModel: ManageGroupInfoViewModel
) {
    suspend operator fun invoke(list: List<GroupMember2>) {
        val currentReq = viewModel.searchReq
        // Results are dropped while no search is active
        if (currentReq == null || currentReq.isCancelReq) {
            return
        }
        viewModel.emitUpdate {
            copy(searchMemberList = list)
        }
    }
}
