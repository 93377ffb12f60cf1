package pdb.app.user.setting.personality

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import pdb.app.base.R
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.user.R as UserR
import pdb.app.user.databinding.FragmentProfilePickPersonalityBinding
import pdb.app.user.setting.UserProfileSettingViewModel
import pdb.app.wording.R as WordingR
import unnamed.PersonalityOptionPicker
import unnamed.ViewBindingProperty

/**
 * My personality types (opened from the flairs row of the profile settings): each type system's
 * pick is voted as mine, the systems marked with what I picked before.
 */
class PersonalityPickFragment : BaseUserFragment<UserProfileSettingViewModel>(
    UserR.layout.fragment_profile_pick_personality, UserProfileSettingViewModel::class.java, true
), View.OnClickListener {

    private val binding by ViewBindingProperty { fragment: Fragment ->
        // The page sits in the StateLayout the base fragment wraps it in.
        val view = fragment.requireView()
        FragmentProfilePickPersonalityBinding.bind(if (view is StateLayout) view.findContentView() else view)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appTopBar.setClickListener(this)
        binding.appTopBar.setTitle(getString(WordingR.string.common_personality_type))
        PersonalityOptionPicker(
            userContext.userId,
            binding.rvOptions,
            this,
            userContext.ensureUserInfoState().value?.personalities.orEmpty(),
            null,
        )
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.nav_back) activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
