/*
 * Hosts a group-member picker whose behaviour is chosen by a MemberScene stored in the fragment
 * arguments. onViewCreated adds a ManagerGroupMembersView, wires its callbacks to two view models
 * and starts the scene-specific load. ManageGroupInfoViewModel supplies member lists through
 * uiState. ManagerMemberViewModel performs the edits and reports progress through its state. The
 * view's own state holds the selection, so the toggle code, the submit handler and the collectors
 * all read and rewrite that state through updateState.
 */
package pdb.app.chat.groups

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R
import pdb.app.chat.R as ChatR
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.wording.R as WordingR
import pdb.app.im.api.models.GroupMember2
import unnamed.AppAlertDialog
import unnamed.LoadState
import unnamed.MemberScene
import unnamed.cancelAction
import unnamed.consumeIfChanged
import unnamed.getColorCompat
import unnamed.popBackStackOrFinish
import unnamed.resolveColor

class MemberManagerFragment : BaseUserNoStateFragment<ManageGroupInfoViewModel>(
    ChatR.layout.fragment_group_member_manager,
    ManageGroupInfoViewModel::class.java,
    true
) {

    /**
     * Scoped to this fragment through viewModels(), so submit requests and their
     * LOADING/REQUEST_NEXT progress last only as long as this fragment does.
     */
    private val memberViewModel by viewModels<ManagerMemberViewModel>()

    companion object {
        // Stores the scene under the "scene" key, which onViewCreated reads back; a fragment built
        // without this factory has no scene and shows an empty view.
        fun create(op: MemberScene): MemberManagerFragment {
            return MemberManagerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("scene", op)
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // 创建成员管理视图并铺满容器
        val container = view as FrameLayout
        val managerView = ManagerGroupMembersView(requireContext())
        container.addView(managerView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        ))

        // 获取场景参数
        val arg = requireArguments().getSerializable("scene") as MemberScene? ?: return

        // 初始化 ViewModel
        viewModel.observeMemberState(viewLifecycleOwner)
        val groupId = viewModel.cid ?: return

        managerView.onRequestQuery = { pattern ->
            viewModel.search(pattern, arg)
        }
        managerView.onRequestRemoveSelected = { user ->
            updateMemberSelection(managerView, user)
        }
        // TransferOwner turns a tap into an ownership confirmation instead of a selection. Other
        // scenes toggle: an unselected member is appended, and a selected one is removed. The
        // contains check keeps selectedMembers free of duplicates. For example, with two members
        // already chosen, a third tap yields three ids, an enabled action and the common_done text
        // followed by " (3)".
        managerView.onRequestSelected = { user ->
            when {
                arg == MemberScene.TransferOwner -> {
                    showTransferDialog(user)
                }

                !managerView.state.selectedIds.contains(user.id) -> {
                    managerView.updateState {
                        val selected = buildSet {
                            addAll(selectedIds)
                            add(user.id)
                        }
                        val members = buildList {
                            addAll(selectedMembers)
                            add(user)
                        }
                        this.copy(
                            selectedMembers = members,
                            selectedIds = selected,
                            rightActionEnable = selected.isNotEmpty(),
                            rightActionText = getString(WordingR.string.common_done) + if (selected.isEmpty())
                                "" else " (${selected.size})"
                        )
                    }
                }

                else -> {
                    updateMemberSelection(managerView, user)
                }
            }
        }
        // Submits the current selection. Remove, RemoveMod and Unban first ask for confirmation,
        // while Add and AddMod act at once. Other scenes, such as Pick and TransferOwner, do
        // nothing here.
        managerView.onRequestSubmit = {
            when(arg) {
                MemberScene.Remove -> {
                    showConfirmDialog {
                        memberViewModel.editMembers(arg, groupId, managerView.state.selectedMembers)
                    }
                }

                MemberScene.Add -> {
                    memberViewModel.editMembers(arg, groupId, managerView.state.selectedMembers)
                }

                MemberScene.AddMod -> {
                    memberViewModel.removeMods(arg, groupId, managerView.state.selectedMembers)
                }

                MemberScene.RemoveMod -> {
                    showConfirmDialog {
                        memberViewModel.removeMods(arg, groupId, managerView.state.selectedMembers)
                    }
                }

                // Unban replaces the default remove-style title and button text with unban
                // wording.
                MemberScene.Unban -> {
                    val dialogTitle = getString(WordingR.string.chat_group_unban_confirm_title)
                    val dialogButton = getString(WordingR.string.chat_group_unban_action)
                    showConfirmDialog(dialogTitle, dialogButton) {
                        memberViewModel.unbanMembers(groupId, managerView.state.selectedMembers)
                    }
                }

                else -> {}
            }
        }
        managerView.onRequestFinish = {
            popBackStackOrFinish()
        }
        // Runs the same search again with the unchanged scene, so paging depends on state kept by
        // the view model.
        managerView.onRequestLoadMore = {
            viewModel.runSearch(arg, viewLifecycleOwner)
        }
        // Only the Unban scene reloads after an error; for any other scene the tap is ignored.
        managerView.onErrorClick = {
            when(arg) {
                MemberScene.Unban -> {
                    viewModel.initialize(viewLifecycleOwner)
                }
                else -> {}
            }
        }

        // Sets the title and check-mark UI for each scene and starts that scene's load. Unban,
        // TransferOwner and Pick begin with no right action text, so no submit button is shown
        // until a selection or the Unban rule below supplies one.
        when (arg) {
            MemberScene.Add -> {
                // The user flow is observed before the first search is started.
                viewModel.observeUserFlow(userContext, viewLifecycleOwner)
                viewModel.runSearch(arg, viewLifecycleOwner)
                managerView.updateState {
                    copy(
                        title = getString(WordingR.string.chat_group_add_members_title),
                        rightActionText = getString(WordingR.string.common_done),
                        showCheckUI = true
                    )
                }
            }

            MemberScene.Remove -> {
                viewModel.loadSelectedMembers(viewLifecycleOwner)
                managerView.updateState {
                    copy(
                        title = getString(WordingR.string.chat_group_remove_members_title),
                        rightActionText = getString(WordingR.string.common_done),
                        showCheckUI = true
                    )
                }
            }

            MemberScene.AddMod -> {
                viewModel.applyMemberOp(arg, viewLifecycleOwner)
                managerView.updateState {
                    copy(
                        title = getString(WordingR.string.chat_group_assign_mod),
                        rightActionText = getString(WordingR.string.common_done),
                        showCheckUI = true
                    )
                }
            }

            MemberScene.RemoveMod -> {
                viewModel.applyMemberOp(arg, viewLifecycleOwner)
                managerView.updateState {
                    copy(
                        title = getString(WordingR.string.chat_group_remove_mod),
                        rightActionText = getString(WordingR.string.common_done),
                        showCheckUI = true
                    )
                }
            }

            MemberScene.Unban -> {
                managerView.updateState {
                    copy(
                        title = getString(WordingR.string.chat_group_unban_users),
                        rightActionText = null,
                        showCheckUI = true
                    )
                }
                viewModel.initialize(viewLifecycleOwner)
            }

            MemberScene.TransferOwner -> {
                managerView.updateState {
                    copy(
                        title = getString(WordingR.string.group_transfer_ownership),
                        rightActionText = null,
                        showCheckUI = false
                    )
                }
                viewModel.loadSelectedMembers(viewLifecycleOwner)
            }

            MemberScene.Pick -> {
                managerView.updateState {
                    copy(
                        title = getString(WordingR.string.select_member),
                        rightActionText = null,
                        showCheckUI = false
                    )
                }
                viewModel.showMemberFilter(viewLifecycleOwner)
            }

            else -> {}
        }

        // collectLatest cancels an unfinished update when a newer uiState arrives, so the view
        // always reflects the latest emission.
        launch {
            viewModel.uiState.collectLatest { state ->
                managerView.updateState {
                    copy(
                        // 解封场景下列表非空时才补上完成按钮
                        rightActionText = rightActionText ?: arg.takeIf {
                            it == MemberScene.Unban && state.managerList.isNotEmpty()
                        }?.let { getString(WordingR.string.common_done) },
                        managerList = state.searchMemberList ?: state.managerList,
                        isSearchMode = state.searchMemberList != null,
                        initLoadState = if (arg == MemberScene.Unban || arg == MemberScene.Add) state.unbanState
                        else LoadState.NONE
                    )
                }
            }
        }

        launch {
            memberViewModel.state.collectLatest { state ->
                state.state.consumeIfChanged {
                    when(it) {
                        LoadState.LOADING -> {
                            showBlockAlert()
                        }
                        LoadState.REQUEST_NEXT -> {
                            viewModel.refreshMembers()
                            resetLoadingDialog()
                            this@MemberManagerFragment.popBackStackOrFinish()
                        }
                        else -> {
                            resetLoadingDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes the user's id and member entry while keeping the order of the rest, then recomputes
     * the action label. For example, removing b from {a, b, c} leaves {a, c} and " (2)". Removing
     * the last member disables the action and leaves the common_done text without a count. The
     * method does nothing if the user was not selected.
     */
    private fun updateMemberSelection(managerView: ManagerGroupMembersView, user: GroupMember2) {
        if (managerView.state.selectedIds.contains(user.id)) {
            managerView.updateState {
                val selected = buildSet {
                    for (id in selectedIds) {
                        if (id != user.id) add(id)
                    }
                }
                val currParticipants = buildList {
                    for (member in selectedMembers) {
                        if (member.id != user.id) add(member)
                    }
                }
                this@updateState.copy(
                    selectedMembers = currParticipants,
                    selectedIds = selected,
                    rightActionEnable = selected.isNotEmpty(),
                    rightActionText = getString(WordingR.string.common_done) + if (selected.isEmpty()) "" else " (${selected.size})"
                )
            }
        }
    }

    /**
     * The defaults give the remove-confirmation title and button, which Remove and RemoveMod use.
     * onConfirm runs only when the clicked view id is common_done, so any other action skips it.
     */
    private fun showConfirmDialog(
        title: String = getString(WordingR.string.chat_group_remove_comfirm_title),
        btnText: String = getString(WordingR.string.common_remove),
        onConfirm: () -> Unit
    ) {
        AppAlertDialog(
            context = requireContext(),
            title = title,
            clickListener = { v ->
                when(v.id) {
                    R.id.common_done -> {
                        onConfirm.invoke()
                    }
                }
            }
        ).addActionsArray(arrayOf(
            AppAlertDialog.AlertAction(
                R.id.common_done, btnText, resolveColor(R.color.sematic_error)
            ),
            AppAlertDialog.cancelAction(),
        )).show()
    }

    /**
     * The title is formatted with the chosen member's name. Only the common_done action asks the
     * view model to make that member the owner.
     */
    private fun showTransferDialog(user: GroupMember2) {
        val ctx = requireContext()
        val title = ctx.getString(WordingR.string.chat_transfer_group_confirm_title, user.name)
        AppAlertDialog(
            context = ctx,
            title = title,
            clickListener = { v ->
                when(v.id) {
                    R.id.common_done -> {
                        viewModel.updateGroupOwner(user)
                    }
                }
            }
        ).addActionsArray(arrayOf(
            AppAlertDialog.AlertAction(
                R.id.common_done,
                ctx.getString(WordingR.string.chat_group_transfer_action),
                ctx.getColorCompat(R.color.sematic_error)
            ),
            AppAlertDialog.cancelAction()
        )).show()
    }
}
