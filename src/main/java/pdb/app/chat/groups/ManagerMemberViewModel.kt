/*
 * Runs group-member administration calls against GroupChatApi: removing or inviting members,
 * adding or removing moderators, and unbanning users. Each action starts its own coroutine with
 * launch and follows the same path. It publishes LOADING, runs the request on Dispatchers.IO
 * inside runCatching and checks the response's error field. It then either reports the exception
 * and publishes ERROR, or publishes REQUEST_NEXT and may show a success toast. All actions write
 * to one shared StateFlow of UiState.
 */
package pdb.app.chat.groups

import androidx.lifecycle.launch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showSuccessResource
import pdb.app.common.UserViewModel
import pdb.app.im.api.CidsBody
import pdb.app.im.api.EditMemberBody
import pdb.app.im.api.GroupChatApi
import pdb.app.im.api.UnbanUserIds
import pdb.app.im.api.models.GroupMember2
import pdb.app.wording.R
import unnamed.ChangeTracker
import unnamed.LoadState
import unnamed.MemberOperation
import unnamed.ServiceFactory
import unnamed.handleError
import unnamed.report

class ManagerMemberViewModel : UserViewModel() {

    /**
     * Created on first use from the service provider, so building the view model makes no API
     * object.
     */
    private val chatApi: GroupChatApi by lazy { ServiceFactory.getApiProvider().create(GroupChatApi::class.java) }

    private val mutableState = MutableStateFlow(UiState())
    /**
     * Read-only view of mutableState; only emitUpdate changes the value.
     */
    val state: StateFlow<UiState> = mutableState

    fun editMembers(op: MemberOperation, groupId: String, members: List<GroupMember2>) {
        launch {
            // Published before the request starts, so observers see LOADING until either ERROR or
            // REQUEST_NEXT replaces it.
            emitUpdate { copy(state = state.update(LoadState.LOADING)) }

            val result = runCatching {
                val response = withContext(Dispatchers.IO) {
                    // Only Remove calls editMembers; every other operation, including AddMod or
                    // RemoveMod if passed here, invites the members through inviteBatch.
                    when (op) {
                        MemberOperation.Remove -> {
                            chatApi.editMembers(
                                groupId = groupId,
                                body = EditMemberBody(
                                    remove = members.map { it.id }
                                )
                            )
                        }

                        else -> {
                            chatApi.inviteBatch(
                                groupId = groupId,
                                cids = CidsBody(cids = members.map { it.id })
                            )
                        }
                    }
                }
                // rethrowException = true means an exception thrown here is caught by runCatching
                // and lands in the ERROR branch instead of onSuccess.
                response.error.handleError(rethrowException = true)
            }

            // A Result is either a failure or a success, so exactly one of this block and
            // onSuccess runs.
            result.exceptionOrNull()?.let {
                it.report()
                emitUpdate { copy(state = state.update(LoadState.ERROR)) }
            }
            result.onSuccess {
                emitUpdate { copy(state = state.update(LoadState.REQUEST_NEXT)) }
                // Only Remove and Add show a toast; any other operation succeeds silently.
                when (op) {
                    MemberOperation.Remove -> AppToast.showSuccessResource(R.string.chat_group_remove_members_successful_toast)
                    MemberOperation.Add -> AppToast.showSuccessResource(R.string.chat_group_add_members_successful_toast)
                    else -> {}
                }

            }
        }
    }

    /**
     * Also adds moderators: AddMod sends the ids as add, and any other operation sends them as
     * remove.
     */
    fun removeMods(op: MemberOperation, groupId: String, members: List<GroupMember2>) {
        launch {
            emitUpdate { copy(state = state.update(LoadState.LOADING)) }

            val result = runCatching {
                val response = withContext(Dispatchers.IO) {
                    chatApi.editMods(
                        groupId = groupId,
                        body = when (op) {
                            MemberOperation.AddMod -> EditMemberBody(
                                add = members.map { it.id }
                            )

                            else -> EditMemberBody(
                                remove = members.map { it.id }
                            )
                        }
                    )
                }
                response.error.handleError(rethrowException = true)
            }

            result.exceptionOrNull()?.let {
                it.report()
                emitUpdate { copy(state = state.update(LoadState.ERROR)) }
            }
            result.onSuccess {
                emitUpdate { copy(state = state.update(LoadState.REQUEST_NEXT)) }
                // Only RemoveMod gets a toast, so a successful AddMod shows nothing.
                if (op == MemberOperation.RemoveMod)
                    AppToast.showSuccessResource(R.string.chat_group_remove_mods_successful_toast)
            }
        }
    }

    // Applies the block to the current UI state and publishes the result.
    private fun emitUpdate(block: UiState.() -> UiState) {
        // The block runs with the current state as its receiver, so copy(...) inside it keeps any
        // field it does not name.
        mutableState.value = mutableState.value.block()
    }

    fun unbanMembers(groupId: String, members: List<GroupMember2>) {
        launch {
            emitUpdate { copy(state = state.update(LoadState.LOADING)) }

            val result = runCatching {
                val response = withContext(Dispatchers.IO) {
                    // The members' ids are sent as the userIDs list of UnbanUserIds.
                    chatApi.unbanMembers(
                        id = groupId,
                        userIds = UnbanUserIds(userIDs = members.map { it.id })
                    )
                }
                response.error.handleError(rethrowException = true)
            }

            result.exceptionOrNull()?.let {
                it.report()
                emitUpdate { copy(state = state.update(LoadState.ERROR)) }
            }
            result.onSuccess {
                emitUpdate { copy(state = state.update(LoadState.REQUEST_NEXT)) }
                // Unlike the other actions, every successful unban shows a toast.
                AppToast.showSuccessResource(R.string.chat_group_unban_users_successful_toast)
            }
        }
    }

    /**
     * Holds the load state inside a ChangeTracker that starts from ChangeTracker.initial(), and
     * each action replaces it through update.
     */
    data class UiState(
        val state: ChangeTracker<LoadState?> = ChangeTracker.initial()
    )
}
