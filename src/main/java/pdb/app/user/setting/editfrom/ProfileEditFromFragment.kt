/*
 * Lets the user edit the "from" field of their profile, capped at 50 characters and prefilled from
 * the current user info. The top bar confirm button passes the text to
 * UserProfileSettingViewModel.updateOrigin. The fragment watches originFlow to mirror the save on
 * the confirm button: the button spins while the state is LOADING, stops on any other state, and
 * only a SUCCESS state returns to the previous screen by popping the back stack.
 */
package pdb.app.user.setting.editfrom

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.base.R
import pdb.app.base.wigets.LoadingTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.AbsEditFragment
import pdb.app.user.R.layout
import pdb.app.user.databinding.FragmentProfileEditFromBinding
import pdb.app.user.setting.UserProfileSettingViewModel
import unnamed.LoadState
import unnamed.ViewBindingProperty
import unnamed.asColdFlow
import unnamed.bindWithDelay
import unnamed.setTextKeepCursor

class ProfileEditFromFragment :
    AbsEditFragment<UserProfileSettingViewModel>(
        layout.fragment_profile_edit_from,
        UserProfileSettingViewModel::class.java,
        true
    ) {

    /**
     * Built from requireView, so it is usable only after the view has been created.
     */
    private val binding by ViewBindingProperty { fragment: Fragment ->
        val root = fragment.requireView()
        // A StateLayout root wraps the real content, so bind to that when present
        val content = if (root is StateLayout) {
            root.findContentView()
        } else {
            fragment.requireView()
        }
        FragmentProfileEditFromBinding.bind(content)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> parentFragmentManager.popBackStack()
            // Nothing is sent when the text is null. An empty string is still passed to
            // updateOrigin.
            R.id.appTopBarConfirm -> binding.editFrom.text?.toString()?.let { viewModel.updateOrigin(it) }
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        val confirmView = setupAppTopBar(binding.appTopBar, binding.editFrom)
        setupCounter(binding.tvLengthHint, binding.editFrom, 50)
        // A null user info value or a null from value leaves the field blank.
        binding.editFrom.setTextKeepCursor(userContext.ensureUserInfo().value?.from ?: "")
        binding.editFrom.bindWithDelay(viewLifecycleOwner.lifecycleScope)
        // Passes true only when an existing value was prefilled. It is computed once from the
        // starting text.
        setAllowEmpty(binding.editFrom.text.isNullOrEmpty().not())
        launch {
            viewModel.originFlow.asColdFlow().collect(StateCollector(confirmView, this@ProfileEditFromFragment))
        }
    }

    // Shows loading on the confirm button and leaves the page once saving succeeded
    private class StateCollector(
        private val view: LoadingTextView,
        private val fragment: ProfileEditFromFragment
    ) : FlowCollector<LoadState?> {
        override suspend fun emit(value: LoadState?) {
            when (value) {
                // Null and every state other than SUCCESS stop the spinner without leaving, so a
                // failed save keeps the page open.
                LoadState.LOADING -> view.loading = true
                else -> {
                    view.loading = false
                    if (value == LoadState.SUCCESS) {
                        fragment.parentFragmentManager.popBackStack()
                    }
                }
            }
        }
    }
}
