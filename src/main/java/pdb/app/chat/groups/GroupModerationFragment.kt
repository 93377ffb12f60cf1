/*
 * Shows the group moderation menu and routes each tapped entry to the matching screen or action.
 * The caller's role, passed through newInstance as the "role" argument, decides in onViewCreated
 * which entries appear: moderators, transfer ownership and disband appear only for Admin, while
 * unban is always shown. A single onClick handles every registered view by switching on its id.
 * Disbanding first asks for confirmation in a bottom sheet and then calls the view model.
 */
package pdb.app.chat.groups

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import pdb.app.base.R as BaseR
import pdb.app.base.ui.BottomAction
import pdb.app.base.ui.BottomAction.Companion.showIn
import pdb.app.chat.R
import pdb.app.chat.databinding.FragmentGroupModerationBinding
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.common.R as CommonR
import pdb.app.wording.R as WordingR
import pdb.app.im.api.models.GroupRole
import unnamed.MemberAction
import unnamed.addFragment
import unnamed.colorOf
import unnamed.popBack
import unnamed.viewBinding

class GroupModerationFragment :
    BaseUserNoStateFragment<ManageGroupInfoViewModel>(R.layout.fragment_group_moderation, ManageGroupInfoViewModel::class.java, true), View.OnClickListener {

    val binding by viewBinding(FragmentGroupModerationBinding::bind)

    /**
     * Views are told apart by id, so each id here must belong to a view registered with this
     * listener in onViewCreated.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            BaseR.id.nav_back -> {
                popBack()
            }
            R.id.modAction -> {
                addFragment(GroupModeratorsFragment())
            }
            // Unban and transfer both reuse MemberManagerFragment, configured by the MemberAction
            // passed to create.
            R.id.unbanAction -> {
                addFragment(
                    MemberManagerFragment.create(MemberAction.Unban)
                )
            }
            R.id.TransferAction -> {
                addFragment(
                    MemberManagerFragment.create(MemberAction.TransferOwner)
                )
            }
            R.id.DisbandAction -> {
                    // The sheet holds a tip text, a red confirm button and a cancel group. Only
                    // the confirm id triggers the disband, so cancelling does nothing here.
                    BottomAction.create(arrayOf(
                        BottomAction.ActionGroup(arrayOf(
                            BottomAction.TextCell(id = 0, text = getString(WordingR.string.group_disband_alert_tips)),
                            BottomAction.ButtonCell(
                                id = CommonR.id.tvConfirm,
                                text = getString(WordingR.string.disband),
                                textColor = colorOf(BaseR.color.sematic_error),
                            )
                        )),
                        BottomAction.createCancelGroup(requireContext())
                    )) {
                        if (it.id == CommonR.id.tvConfirm) {
                            viewModel.disbandGroup()
                        }
                    }.showIn(parentFragmentManager)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitle.setClickListener(this)
        binding.modAction.setOnClickListener(this)
        // requireArguments throws if the fragment was created without arguments, so instances
        // should come from newInstance. For example, role Admin shows moderators, transfer and
        // disband, while Mod or any other value leaves only unban.
        binding.modAction.isVisible = requireArguments().getString("role") == GroupRole.Admin.role
        binding.TransferAction.isVisible = requireArguments().getString("role") == GroupRole.Admin.role
        binding.TransferAction.setOnClickListener(this)
        binding.unbanAction.setOnClickListener(this)
        binding.DisbandAction.setOnClickListener(this)
        // Copies the admin check from modAction, so this line must stay after the modAction
        // visibility assignment.
        binding.DisbandAction.isVisible = binding.modAction.isVisible
    }

    companion object {
        /**
         * Stores the role under the "role" key that onViewCreated reads back.
         */
        fun newInstance(
            role: String,
        ): GroupModerationFragment {
            return GroupModerationFragment().also {
                it.arguments = Bundle().also {
                    it.putString("role", role)
                }
            }
        }
    }
}
