/*
 * Shows a full-height bottom sheet for picking a group member to mention. The companion show puts
 * the group id into the arguments and stores the callback in a field. onViewCreated then reads the
 * id, points the shared ManageGroupInfoViewModel at that group and wires the MentionMemberView
 * callbacks. Member lists from viewModel.uiState flow into the view's state, filtered by a local
 * keyword. That keyword lives in a variable shared by the query callback and the uiState
 * collector. In single mode a tap invokes the callback and dismisses; in multi mode taps build a
 * selected list plus a matching id set.
 */
package pdb.app.chat.groups.mention

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.R
import pdb.app.base.ui.BaseActivity
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.chat.groups.ManageGroupInfoViewModel
import pdb.app.im.api.models.GroupMember2
import pdb.app.wording.R as Wording
import unnamed.LoadState
import unnamed.resolveColor
import unnamed.getViewModel
import unnamed.launchInLifecycle
import unnamed.setAppNavBarColor
import unnamed.setBottomPaddingPx
import unnamed.setSize

class MentionMembersSheet : BaseBottomSheetDialogFragment() {

    val viewModel by lazy {
        getViewModel(ManageGroupInfoViewModel::class.java, true)
    }

    /**
     * Only set by show, so a sheet that the framework recreates on its own has no callback and
     * single-mode taps just dismiss.
     */
    var onSelectedMembers: ((GroupMember2) -> Unit)? = null

    /**
     * Left empty so the base class applies no padding; onViewCreated sets it once instead.
     */
    override fun setBottomPadding(bottom: Int) {
        // NOOP
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // ADJUST_NOTHING keeps the soft keyboard from resizing the sheet's window.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        dialog.window?.setAppNavBarColor(resolveColor(R.color.content_bg))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        return FrameLayout(requireContext()).apply {
            setBackgroundResource(R.drawable.bg_sheet)
            setSize(MATCH_PARENT, MATCH_PARENT)
        }
    }

    override fun onDestroyView() {
        // Dropping the caller's lambda here keeps it from being held after the view is gone.
        onSelectedMembers = null
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view as FrameLayout

        // Bottom padding (the navigation bar's height) is set here rather than by setBottomPadding.
        view.setBottomPaddingPx(bottom = (activity as? BaseActivity)?.navBarHeight?.value?.coerceAtLeast(0) ?: 0)

        val memberView = MentionMemberView(requireContext())
        view.addView(
            memberView, FrameLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
        )

        // The !! throws if the sheet is created without the "groupID" argument that show supplies.
        val groupId = requireArguments().getString("groupID")!!
        viewModel.switchGroup(groupId)
        viewModel.observeMemberState(viewLifecycleOwner)

        memberView.updateState { it.copy(title = getString(Wording.string.chat_group_mention_members_title)) }

        memberView.onCancel = {
            dismissAllowingStateLoss()
        }

        var queryJob: Job? = null
        // Shared with the uiState collector below, so later emissions keep applying the last typed
        // keyword.
        var keyword = ""

        // Filters the loaded members locally by name; a new query cancels the previous one
        memberView.onQueryChanged = { kw ->
            queryJob?.cancel()
            keyword = kw
            queryJob = launchInLifecycle {
                // Reads the current full list once; a null list counts as empty.
                var results = viewModel.uiState.value.members.value ?: emptyList()
                if (kw.isNotEmpty()) {
                    // contains is case-sensitive: keyword "an" matches "Dana" but not "ANDY".
                    results = results.filter { it.user.name().contains(kw) }
                }
                memberView.updateState { it.copy(members = results) }
            }
        }

        memberView.onRequestRemoveSelected = { member ->
            if (memberView.state.selectedId.contains(member.id)) {
                memberView.updateState { state ->
                    state.copy(
                        selected = state.selected.filterNot { it.id == member.id },
                        selectedId = state.selectedId.toMutableSet().apply { remove(member.id) }
                    )
                }
            }
        }

        memberView.onRequestSelected = { member ->
            if (!memberView.state.isMultiMode) {
                onSelectedMembers?.invoke(member)
                dismissAllowingStateLoss()
            } else {
                // The check stops a repeat tap from adding the same member twice to selected.
                if (!memberView.state.selectedId.contains(member.id)) {
                    memberView.updateState { state ->
                        state.copy(
                            selected = state.selected + member,
                            selectedId = state.selectedId.toMutableSet().apply { add(member.id) }
                        )
                    }
                }
            }
        }

        launchInLifecycle {
            // Every uiState emission rewrites members with the search list or the full list. The
            // full list is filtered by the current local keyword, if any.
            viewModel.uiState.collectLatest { uiState ->
                memberView.updateState {
                    // A non-null searchMemberList wins and the local keyword is not applied to it.
                    // filterIsInstance drops entries that are not GroupMember2. initState stays
                    // LOADING until groupInfo has a value.
                    it.copy(
                        members = uiState.searchMemberList?.filterIsInstance<GroupMember2>()
                            ?: (uiState.members.value ?: listOf()).let { list ->
                                if (keyword.isNotEmpty()) list.filter { m -> m.user.name().contains(keyword) } else list
                            },
                        initState = uiState.groupInfo.value?.state ?: LoadState.LOADING,
                    )
                }
            }
        }

        // Opens fully expanded; skipCollapsed makes a downward drag hide the sheet instead of
        // stopping half-way.
        bottomSheetBehavior?.also {
            it.skipCollapsed = true
            it.state = BottomSheetBehavior.STATE_EXPANDED
        }

    }

    companion object {
        /**
         * The tag "MentionMembersSheet" is the one used when adding the sheet to fm.
         */
        fun show(fm: FragmentManager, groupId: String, onSelectedMembers: (GroupMember2) -> Unit) {
            MentionMembersSheet().also {
                it.arguments = Bundle().apply { putString("groupID", groupId) }
                it.onSelectedMembers = onSelectedMembers
            }.show(fm, "MentionMembersSheet")
        }
    }
}
