/*
 * Shows a group's moderators in a four-column grid, followed by entries that open the member
 * manager to add or remove moderators. After the view is created, it wires the back button and the
 * adapter, then collects the view model's UI state. On each state it keeps only the members whose
 * role is "mod" and submits them with the action entries. Clicks on the action entries navigate to
 * MemberManagerFragment in AddMod or RemoveMod mode. Clicks on a moderator match neither branch
 * and do nothing here.
 */
package pdb.app.chat.groups

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.map
import pdb.app.base.R as BaseR
import pdb.app.base.ui.BaseAdapter
import pdb.app.chat.R
import pdb.app.chat.databinding.FragmentGroupModeratorsBinding
import pdb.app.common.BaseUserNoStateFragment
import unnamed.AddGroupMember
import unnamed.MemberManageType
import unnamed.OnItemClickListener
import unnamed.RemoveGroupMember
import unnamed.RequestWithId
import unnamed.ViewBindingProperty
import unnamed.navigateBack
import unnamed.navigateTo

class GroupModeratorsFragment :
    BaseUserNoStateFragment<ManageGroupInfoViewModel>(
        R.layout.fragment_group_moderators,
        ManageGroupInfoViewModel::class.java,
        true,
    ), View.OnClickListener, OnItemClickListener {

    /**
     * Resolved through ViewBindingFactory, so the binding also works when the fragment's root is a
     * StateLayout wrapping the real content.
     */
    val binding: FragmentGroupModeratorsBinding by ViewBindingProperty(ViewBindingFactory())
    private val moderatorsAdapter = GroupMembersAdapter()

    override fun onClick(view: View?) {
        when (view?.id) {

            BaseR.id.nav_back -> navigateBack()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.nameBar.setClickListener(this)
        // Four columns, so moderators and the two action tiles wrap every four items.
        binding.rcvModerators.layoutManager = GridLayoutManager(requireContext(), 4)
        binding.rcvModerators.adapter = moderatorsAdapter
        // The fragment itself receives item clicks and routes them in onItemClick.
        moderatorsAdapter.callback = this


        // collectLatest drops work on an older state as soon as a newer one arrives, so only the
        // latest member list reaches the adapter. For example, two moderators produce four items:
        // mod, mod, add, remove.
        launch {
            viewModel.uiState.map { member ->
                member.members.data?.filter { it.role == "mod" }
            }.collectLatest {
                // Moderators first, then the "add" entry, and the "remove" entry only when there are moderators
                val submitList = mutableListOf<RequestWithId>()
                // A null members list adds nothing here, and the list is then only the add entry.
                it?.let { it1 -> submitList.addAll(it1) }
                submitList.add(
                    AddGroupMember()
                )
                if (!it.isNullOrEmpty()) submitList.add(
                    RemoveGroupMember()
                )
                moderatorsAdapter.submitList(submitList)
            }
        }
    }

    /**
     * Only positions in moderatorsAdapter are handled. The item type, not the position, decides
     * the navigation, because the action entries always come after however many moderators there
     * are.
     */
    override fun onItemClick(adapter: BaseAdapter<*>, view: View, position: Int) {
        when (adapter) {
            moderatorsAdapter -> {
                val item = moderatorsAdapter.getItemAt(position)
                if (item is AddGroupMember) {
                    navigateTo(
                        MemberManagerFragment.create(
                            MemberManageType.AddMod
                        )
                    )
                } else if (item is RemoveGroupMember) {
                    navigateTo(
                        MemberManagerFragment.create(
                            MemberManageType.RemoveMod
                        )
                    )
                }

            }

        }
    }
}
