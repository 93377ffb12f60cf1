/*
 * Lets the user edit an education entry (degree level, graduation year and institution name) and
 * submit it through the shared profile-setting view model. The top bar and the three rows all
 * route clicks through one onClick. The degree and year rows open bottom sheets whose callbacks
 * store the pick in a field and show it on the row. The institution is typed into an edit view
 * built in code and placed inside its row. On view creation the fragment requests the stored
 * institution, fills the fields from the ui state's institution data, and ties the submit button's
 * loading state to the update state.
 */
package pdb.app.user.setting.education

import unnamed.launchInLifecycle
import unnamed.colorOf
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import pdb.app.base.R
import pdb.app.base.wigets.LoadingTextView
import pdb.app.base.wigets.PBDEditTextView
import pdb.app.base.wigets.StateLayout
import pdb.app.common.BaseUserNoStateFragment
import pdb.app.network.EducationLevel
import pdb.app.user.databinding.FragmentUserEducationBinding
import pdb.app.user.setting.UserProfileSettingViewModel
import unnamed.LoadState
import unnamed.ViewBindingProperty
import unnamed.consumeIfChanged
import unnamed.consumeIfFlagged
import unnamed.dp
import unnamed.dpToPx
import unnamed.firstWithFlow
import unnamed.handleBackPressed
import unnamed.showImeDelayed

class EducationFragment :
    BaseUserNoStateFragment<UserProfileSettingViewModel>(
        pdb.app.user.R.layout.fragment_user_education, UserProfileSettingViewModel::class.java, true
    ), View.OnClickListener {
    /**
     * When the root is a StateLayout, the binding targets its content view, or the root if it has
     * none; otherwise it binds the root directly.
     */
    private val binding: FragmentUserEducationBinding by ViewBindingProperty { fragment: Fragment ->
        fragment.requireView().run {
            if (this is StateLayout) {
                FragmentUserEducationBinding.bind(findContentView() ?: fragment.requireView())
            } else {
                FragmentUserEducationBinding.bind(fragment.requireView())
            }
        }
    }

    /**
     * Stays null until a level is picked in the sheet or loaded from the ui state; submit then
     * sends an empty id.
     */
    private var selectedLevel: EducationLevel? = null
    private var confirmButton: LoadingTextView? = null
    private var institutionInput: PBDEditTextView? = null
    /**
     * Null means no year; submit sends -1 in that case, and loaded years of zero or below are kept
     * as null.
     */
    private var graduationYear: Int? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.nav_back -> handleBackPressed()
            pdb.app.user.R.id.degreeAction -> {
                // The sheet gets an "id" argument only when a level exists; a level picked here
                // takes precedence over the stored one.
                val sheet = DegreeLevelSheet().apply {
                    val extra = Bundle()
                    (this@EducationFragment.selectedLevel
                        ?: this@EducationFragment.viewModel.uiStateFlow.value.institution.value?.educationLevel)?.let {
                            extra.putString("id", it.id)
                        }

                    arguments = extra
                    // Runs when a level is chosen; it keeps the pick locally and shows its level
                    // text on the row, without saving until submit.
                    setOnLevelSelected {
                        this@EducationFragment.selectedLevel = it
                        this@EducationFragment.binding.degreeAction.setBottomValue(it.level)
                    }
                }
                sheet.show(getParentFragmentManager(), "DegreeLevelSheet")
            }

            pdb.app.user.R.id.graduationAction -> {
                val sheet = GraduationYearSheet().apply {
                    setOnYearSelected { year ->
                        this@EducationFragment.graduationYear = year
                        this@EducationFragment.binding.graduationAction.setBottomValue(year.toString())
                    }
                }
                sheet.show(getParentFragmentManager(), "GraduationYearSheet")
            }

            pdb.app.user.R.id.institutionAction -> {
                // Tapping anywhere on the row hands off to the embedded input instead of opening a
                // sheet.
                institutionInput?.showImeDelayed(lifecycleScope, 100)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.appTopBar.setClickListener(this)

        confirmButton = binding.appTopBar.addLoadingText(
            R.id.appTopBarConfirm,
            getString(pdb.app.wording.R.string.common_submit),
        )

        // Built in code rather than inflated. Text aligns to the row's end, and input is capped at
        // 30 characters by the length filter.
        institutionInput = PBDEditTextView(requireContext()).apply {
            setTextColor(colorOf(R.color.gray_02))
            setHintTextColor(colorOf(R.color.gray_04))
            setTextSize(14f)
            setHint(pdb.app.wording.R.string.common_Institution)
            background = null
            gravity = Gravity.END
            minWidth = 80.dp

            filters = arrayOf(
                InputFilter.LengthFilter(30)
            )
        }

        binding.institutionAction.addChildView(
            institutionInput!!
        )

        // Requested before the collector below starts; the result arrives through uiStateFlow.
        viewModel.loadInstitution()

        binding.degreeAction.setOnClickListener(this)
        binding.graduationAction.setOnClickListener(this)
        binding.institutionAction.setOnClickListener(this)

        // Unset values fall back before sending: with nothing picked and the input "  MIT ", the
        // call receives ("", "MIT", -1).
        confirmButton!!.setOnClickListener {
            viewModel.updateEducation(
                selectedLevel?.id ?: "",
                institutionInput!!.text.toString().trim(),
                graduationYear ?: -1
            )
        }

        launchInLifecycle {
            // True only while the first emission is handled and cleared at the end of every pass,
            // so consumeIfFlagged is forced just once.
            var force = true
            viewModel.uiStateFlow.firstWithFlow { state ->
                state.institution.consumeIfFlagged(force) { it ->
                    val data = it ?: return@consumeIfFlagged

                    institutionInput!!.setText(data.institution)
                    // Non-positive years count as unset: a loaded -1 leaves graduationYear null
                    // and the row label untouched.
                    graduationYear = data.graduationYear.takeIf { it > 0 }?.also {
                        binding.graduationAction.setBottomValue(it.toString())
                    }
                    selectedLevel = data.educationLevel
                    binding.degreeAction.setBottomValue(data.educationLevel.level)
                }

                state.institutionUpdateState.consumeIfChanged {
                    // Any state other than LOADING clears the spinner, so a failed update also
                    // ends it.
                    confirmButton!!.loading = it == LoadState.LOADING
                }
                force = false
            }
        }
    }
}
