/*
 * Shows the user's avatar, name and four-letter type and drives a one-time check-in. The profile
 * comes from a state flow filled by the check-in model, which watches the activity's profile
 * settings model. Picking a planet in the sheet is handed to selectPlanet. Once the planet state
 * is Ready, the check-in control is swapped for a Next button that records the check-in as shown
 * and closes the activity.
 */
package pdb.app.onboarding

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import kotlinx.coroutines.launch
import pdb.app.onboarding.databinding.FragmentPlantCheckInBinding
import pdb.app.repo.auth.OnBoarding
import pdb.app.repo.auth.UserOnboarding
import pdb.app.user.setting.UserProfileSettingViewModel
import unnamed.PlanetType

/**
 * The planet check-in: the user's avatar, name and four-letter type; "check in" opens the planet
 * picker, whose vote makes the picked type the user's own; "next" then ends the check-in.
 */
class PlanetCheckInFragment : Fragment(R.layout.fragment_plant_check_in) {

    /**
     * Scoped to this fragment, so it is created again for a new fragment.
     */
    private val viewModel by lazy { ViewModelProvider(this)[PlanetCheckInViewModel::class.java] }
    /**
     * Scoped to the activity, so the check-in watches the same profile model as the activity's
     * other screens.
     */
    private val editCoverModel by lazy { ViewModelProvider(requireActivity())[UserProfileSettingViewModel::class.java] }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val binding = FragmentPlantCheckInBinding.bind(view)
        // The onboarding state is passed on only when the arguments carry it.
        arguments?.getParcelable<UserOnboarding>("userOnboarding")?.let { viewModel.setOnboardingState(it) }
        viewModel.observeProfile(viewLifecycleOwner, editCoverModel)

        binding.tvCheckIn.setOnClickListener {
            // The current type's name is passed to the sheet, and the picked planet goes to the
            // view model.
            PickPlantSheet.show(childFragmentManager, viewModel.getProfileState().value.mbti.value?.name()) { planet ->
                viewModel.selectPlanet(planet)
            }
        }
        binding.btnNext.setOnClickListener {
            // The check-in is recorded as shown before the activity closes.
            OnBoarding.setCheckInShown(true)
            requireActivity().finish()
        }
        viewLifecycleOwner.lifecycleScope.launch {
            // Collected in the view's lifecycle, so it stops when the view is destroyed.
            viewModel.getProfileState().collect { state ->
                Glide.with(binding.ivCover).load(state.cover.value).into(binding.ivCover)
                binding.tvName.text = state.username.value
                binding.tvMBTI.text = state.mbti.value?.name()
                // Exactly one of the check-in control and the Next button is visible at a time.
                val ready = state.planet.value == PlanetType.Ready
                binding.tvCheckIn.isVisible = !ready
                binding.btnNext.isVisible = ready
            }
        }
    }
}
