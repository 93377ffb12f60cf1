/*
 * Turns a member search request into one emitted list on a flow collector. The invoke operator
 * runs loadSearch inside a flow wrapped by logErrors and forwards its emissions. A cancel request
 * yields null, the listed operations filter the state's manager list, and any other request loads
 * members on the IO dispatcher.
 */
package pdb.app.chat.groups

import pdb.app.im.api.models.GroupMember2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import unnamed.MemberOp
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import unnamed.logErrors
import kotlinx.coroutines.withContext

class SearchMembersFlow(
    private val viewModel: ManageGroupInfoViewModel
) {
    private suspend fun FlowCollector<List<GroupMember2>?>.loadSearch(
        req: ManageGroupInfoViewModel.SearchReq
    ) {
        // A cancel request emits a single null and performs no lookup.
        if (req.isCancelReq) {
            emit(null)
            return
        }
        // These operations filter the list already held in the UI state
        if (req.op == MemberOp.Remove
            || req.op == MemberOp.RemoveMod
            || req.op == MemberOp.AddMod
            || req.op == MemberOp.TransferOwner
            || req.op == MemberOp.Pick
        ) {
            val managerList = viewModel.uiState.value.managerList
            // Only GroupMember2 entries are kept, and names match by case-sensitive substring.
            val result = managerList.filterIsInstance<GroupMember2>().filter {
                it.name.contains(req.keyword)
            }
            emit(result)
            return
        }
        // The load runs on the IO dispatcher and its result is emitted back on the collector's
        // context.
        val result = withContext(Dispatchers.IO) {
            req.loadMembersCoroutine()
        }
        emit(result)
    }

    suspend operator fun FlowCollector<List<GroupMember2>?>.invoke(req: ManageGroupInfoViewModel.SearchReq) {
        emitAll(flow<List<GroupMember2>?> { loadSearch(req) }.logErrors())
    }
}
