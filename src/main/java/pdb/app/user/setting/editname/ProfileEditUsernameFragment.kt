/*
 * Lets the user edit their username. On view creation it wires the top bar's confirm button and a
 * 30-character counter to the edit text, pre-fills the current username and shows the keyboard.
 * Confirming, through the button or the keyboard's Done action, sends the text to the shared view
 * model's updateUsername. While the fragment is started it collects usernameFlow to drive the
 * button's loading state. On ERROR it reveals the rule hints, and on SUCCESS it closes the screen,
 * logging an analytics event when the screen was opened for onboarding.
 */
package pdb.app.user.setting.editname

import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R as BaseR
import pdb.app.base.wigets.StateLayout
import pdb.app.common.AbsEditFragment
import pdb.app.user.R
import pdb.app.user.databinding.FragmentProfileEditUsernameBinding
import pdb.app.user.setting.UserProfileSettingViewModel
import unnamed.Analytics2
import unnamed.FragmentBindingDelegate
import unnamed.KeyboardUtils
import unnamed.LoadState
import kotlinx.coroutines.flow.filterNotNull
import unnamed.setTextKeepCursor
import unnamed.showImeDelayed

class ProfileEditUsernameFragment : AbsEditFragment<UserProfileSettingViewModel>(
    layoutResId = R.layout.fragment_profile_edit_username,
    vm = UserProfileSettingViewModel::class.java,
    activityModel = true,
){

    private val binding: FragmentProfileEditUsernameBinding
      by FragmentBindingDelegate { fragment: Fragment ->
          // Bind to the content view when the root is wrapped in a StateLayout
          val root = fragment.requireView()
          if (root is StateLayout) {
              FragmentProfileEditUsernameBinding.bind(root.findContentView())
          } else {
              FragmentProfileEditUsernameBinding.bind(fragment.requireView())
          }
      }

    override fun onVisibilityChanged(visible: Boolean) {
        if (visible) activity?.let { KeyboardUtils.setSoftInputMode(it, false) }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            BaseR.id.nav_back -> {
                parentFragmentManager.popBackStack()
            }
            BaseR.id.appTopBarConfirm -> {
                // The binding resolves through requireView, so a confirm click that arrives after
                // the view is gone returns here instead of throwing.
                this.view ?: return
                // The text is sent as typed, so empty or unchanged input still reaches
                // updateUsername; only a null text sends nothing.
                binding.editUsername.text?.toString()?.let { viewModel.updateUsername(it) }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appTopBarConfirm = setupAppTopBar(
            appTopBar = binding.appTopBar,
            editText = binding.editUsername
        )

        setupCounter(
            textView = binding.tvLengthHint,
            editText = binding.editUsername,
            maxLength = 30
        )

        // With no loaded user info the field starts empty rather than failing.
        val currentUsername = userContext.ensureUserInfo().value?.username ?: ""
        binding.editUsername.setTextKeepCursor(currentUsername)

        binding.editUsername.showImeDelayed(viewLifecycleOwner.lifecycleScope)
        binding.editUsername.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // Done is routed through the confirm button, so the keyboard and the button share
                // one path.
                appTopBarConfirm.performClick()
                true
            } else {
                false
            }
        }

        launchWhenStarted {
            viewModel.usernameFlow.filterNotNull().collect { result ->
                when (result) {
                    LoadState.LOADING -> {
                        // LOADING only switches the spinner on; every other non-null state
                        // switches it off below.
                        appTopBarConfirm.loading = true
                    }
                    else -> {
                        if (result == LoadState.ERROR) {
                            // The hints are never hidden again here, so after one ERROR they stay
                            // visible through later attempts.
                            binding.tvLetterLimit.visibility = View.VISIBLE
                            binding.tvTypeLimit.visibility = View.VISIBLE
                            binding.tvChoose.visibility = View.VISIBLE
                        }
                        appTopBarConfirm.loading = false
                        if (result == LoadState.SUCCESS) {
                            // Missing arguments or a missing OnBoarding key count as false, so the
                            // event is only logged when the flag was explicitly true.
                            if (arguments?.getBoolean("OnBoarding") == true) {
                                Analytics2.logEvent("changeNameDone")
                            }
                            
                            parentFragmentManager.popBackStack()
                        }
                    }
                }

            }
        }
    }
}
