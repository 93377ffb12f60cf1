package pdb.app.user.setting.personality

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import pdb.app.base.R
import pdb.app.base.ui.ColOptionSelectSheet
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserFragment
import pdb.app.repo.Personality
import pdb.app.repo.analysis.VoteSystemConfig
import pdb.app.repo.analysis.VoteSystemConfigData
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
        // My pronoun, one of those the user configs offer, picked in the option sheet and saved through the settings view model.
        val title = getString(WordingR.string.Pronouns)
        val pronouns = VoteSystemConfig(VoteSystemConfigData("pronouns",
            userContext.userConfigState.value.pronounsConfig?.pronouns.orEmpty().map { Personality(it, it, title, "pronouns") }, title))
        userContext.ensureUserInfoState().value?.genderStatus?.pronouns?.firstOrNull()
            ?.let { mine -> pronouns.subOptions().find { it.name() == mine } }?.let(pronouns::addPickedOption)
        binding.rvPronounOptions.setOptions(listOf(pronouns))
        binding.rvPronounOptions.onOptionClick = { option, position ->
            ColOptionSelectSheet.Launcher.show(childFragmentManager, option) { picked ->
                option.clearPicked()
                picked?.forEach(option::addPickedOption)
                binding.rvPronounOptions.refreshItem(position)
                picked?.firstOrNull()?.let { viewModel.updatePronoun(picked, it) }
            }
        }
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.nav_back) activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
