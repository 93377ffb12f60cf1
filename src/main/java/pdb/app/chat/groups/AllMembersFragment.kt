/*
 * Shows the group's members in a four-column grid from the shared ManageGroupInfoViewModel's
 * uiState, and adds an add tile and a remove tile when the user's role is Admin or Mod. Each
 * member update that consumeIfChangedOrReady lets through rebuilds the list and the member count
 * in the title. Tapping an action tile opens MemberManagerFragment in the matching mode, and the
 * back button pops the stack. The list's bottom padding follows the navigation bar inset.
 */
package pdb.app.chat.groups

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.flow.collectLatest
import pdb.app.base.ui.BaseAdapter
import pdb.app.base.wigets.StateLayout
import pdb.app.chat.R
import pdb.app.chat.databinding.FragmentAllGroupMembersBinding
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.wording.R as WordingR
import unnamed.AddGroupMember
import unnamed.addFragment
import unnamed.popBackStackSafely
import pdb.app.im.api.models.GroupRole
import unnamed.MemberAction
import unnamed.OnItemClickListener
import unnamed.RemoveGroupMember
import unnamed.ViewBindingDelegate
import unnamed.consumeIfChangedOrReady

class AllMembersFragment : BaseUserNoStateFragment<ManageGroupInfoViewModel>(
    R.layout.fragment_all_group_members,
    ManageGroupInfoViewModel::class.java,
    true
), View.OnClickListener, OnItemClickListener {
    private val binding by ViewBindingDelegate { fragment: Fragment ->
        // Inside a StateLayout the binding belongs to its content view
        val root = fragment.requireView()
        val bindingRoot = if (root is StateLayout) {
            root.findContentView()
        } else {
            fragment.requireView()
        }
        FragmentAllGroupMembersBinding.bind(bindingRoot)
    }

    override fun onNavBarChanged(inset: Int) {
        super.onNavBarChanged(inset)
        // This callback can run when there is no view, and the binding delegate calls requireView,
        // so the guard skips that case. The inset becomes the grid's bottom padding so the last
        // row can scroll clear of the navigation bar.
        if (view != null) binding.rvMembers.run {
            setPadding(paddingLeft, paddingTop, paddingRight, inset)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.base.R.id.nav_back -> popBackStackSafely()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appTopBar.setClickListener(this)
        binding.rvMembers.layoutManager = GridLayoutManager(requireContext(), 4)
        val adapter = GroupMembersAdapter()
        binding.rvMembers.adapter = adapter
        adapter.callback = this
        launch {
            // collectLatest cancels a block that has not finished when a newer state arrives.
            viewModel.uiState.collectLatest { state ->
                state.members.consumeIfChangedOrReady { m ->
                    val showActions = state.memberType.value == GroupRole.Admin.role ||
                            state.memberType.value == GroupRole.Mod.role
                    // The member tiles come first and the action tiles last. For example, three
                    // members seen by an Admin give five items: the members, then Add, then
                    // Remove. A null list seen by a Mod gives only the two action tiles.
                    adapter.submitList(buildList {
                        if (m != null) addAll(m)
                        if (showActions) {
                            add(AddGroupMember())
                            add(RemoveGroupMember())
                        }
                    })
                    // The count uses the member list alone, so the action tiles are never counted.
                    // A null list shows "0".
                    binding.appTopBar.setTitle(getString(
                        WordingR.string.group_members_x,
                        m?.count()?.toString() ?: "0"
                    ))
                }
            }
        }
    }

    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        // Only the two action tile types do something here; a tap on a member tile falls through
        // with no effect.
        when (adapter) {
            is GroupMembersAdapter -> when (adapter.getItemAt(position)) {
                is AddGroupMember -> addFragment(
                    MemberManagerFragment.create(MemberAction.Add)
                )

                is RemoveGroupMember -> addFragment(
                    MemberManagerFragment.create(MemberAction.Remove)
                )
            }
        }
    }
}
