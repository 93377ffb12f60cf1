/*
 * Lets the user rename a group. The text goes to ManageGroupInfoViewModel.updateName, and the
 * screen reacts to the model's load state. The counter's limit comes from the user's chat config.
 * The confirm button and the keyboard Done key share one path. If the model has no cid, the screen
 * closes right after the update. Otherwise a collector shows a spinner while loading, reveals hint
 * texts on error and closes on success.
 */
package pdb.app.chat.groups

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import pdb.app.base.wigets.StateLayout
import pdb.app.chat.R
import pdb.app.chat.databinding.FragmentEditGroupNameBinding
import pdb.app.common.AbsEditFragment
import unnamed.popBackStackSafely
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import unnamed.LoadState
import unnamed.ViewBindingDelegate
import unnamed.clipToCircle
import unnamed.showImeDelayed

class EditGroupNameFragment : AbsEditFragment<ManageGroupInfoViewModel>(
    R.layout.fragment_edit_group_name,
    ManageGroupInfoViewModel::class.java, true
) {
    private val binding by ViewBindingDelegate { fragment: Fragment ->
        // Inside a StateLayout the binding belongs to its content view
        val root = fragment.requireView()
        val bindingRoot = if (root is StateLayout) {
            root.findContentView()
        } else {
            fragment.requireView()
        }
        FragmentEditGroupNameBinding.bind(bindingRoot)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            pdb.app.base.R.id.nav_back -> parentFragmentManager.popBackStack()
            pdb.app.base.R.id.appTopBarConfirm -> {
                // The binding needs a live view, so a click that arrives after the view is
                // destroyed is ignored.
                if (view == null) return
                binding.editUsername.text?.toString()?.let {
                    viewModel.updateName(it)
                    // When cid is null the screen closes at once instead of waiting for the state
                    // collector below.
                    if (viewModel.cid == null) popBackStackSafely()
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val btnConfirm = setupAppTopBar(binding.appTopBar, binding.editUsername)
        btnConfirm.clipToCircle()
        // If any link in this config chain is null, the limit is 30.
        val maxLimit = userContext.userConfigState.value.chatConfig
            ?.groupChatConfig
            ?.createGroup?.groupNameLengthLimit ?: 30

        setupCounter(binding.tvLengthHint, binding.editUsername, maxLimit)

        showImeDelayed(binding.editUsername, viewLifecycleOwner.lifecycleScope)
        // Done is routed through the confirm button's click, so both paths run the same handler.
        // Returning true consumes the action.
        binding.editUsername.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                btnConfirm.performClick()
                true
            } else false
        }

        launch {
            // distinctUntilChanged with drop(1) ignores the state that is current when collection
            // starts. A SUCCESS left over from an earlier update therefore cannot close the
            // screen; only later changes count.
            viewModel.uiState.map { it.state }.distinctUntilChanged().drop(1).map { it.value }.collect {
                when (it) {
                    LoadState.LOADING -> btnConfirm.loading = true

                    else -> {
                        // Nothing in this file hides these three hints again after an error.
                        if (it == LoadState.ERROR) {
                            binding.tvLetterLimit.isVisible = true
                            binding.tvTypeLimit.isVisible = true
                            binding.tvChoose.isVisible = true
                        }
                        btnConfirm.loading = false
                        if (it == LoadState.SUCCESS) popBackStackSafely("EditGroupNameFragment")
                    }
                }
            }
        }
    }
}
