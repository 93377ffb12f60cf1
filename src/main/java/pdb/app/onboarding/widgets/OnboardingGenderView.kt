/*
 * Presents three gender options from an inflated layout and treats them as a single choice. This
 * view handles clicks on all three backgrounds. A click hides the previously selected background
 * by setting its alpha to 0, shows the clicked one at alpha 1, records it and reports its label to
 * onGenderSelected. getCurrentGender turns the recorded view into "female", "male" or
 * "non-binary".
 */
package pdb.app.onboarding.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import pdb.app.onboarding.R
import pdb.app.onboarding.databinding.ViewOnboardingGenderBinding
import unnamed.clipToRoundedOutlineDp

class OnboardingGenderView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = -1
) : ConstraintLayout(context, attributeSet, style), View.OnClickListener {

    private val binding: ViewOnboardingGenderBinding
    /**
     * Starts as the female background, so getCurrentGender returns "female" before any click.
     */
    private var selectedView: View? = null
    var onGenderSelected: ((gender: String) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_onboarding_gender, this, true)
        binding = ViewOnboardingGenderBinding.bind(this)
        selectedView = binding.bgFemale
        binding.bgFemale.setOnClickListener(this)
        binding.bgMale.setOnClickListener(this)
        binding.bgNonBinary.setOnClickListener(this)
        binding.bgFemale.clipToRoundedOutlineDp(8)
        binding.bgMale.clipToRoundedOutlineDp(8)
        binding.bgNonBinary.clipToRoundedOutlineDp(8)
    }

    fun getCurrentGender(): String? {
        return when (selectedView) {
            binding.bgFemale -> "female"
            binding.bgMale -> "male"
            binding.bgNonBinary -> "non-binary"
            else -> null
        }
    }

    /**
     * Clicking the already selected option sets its alpha to 0 and then back to 1, and reports the
     * same gender again. Ids other than the three backgrounds are ignored.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.bgFemale -> {
                selectedView?.alpha = 0f
                binding.bgFemale.alpha = 1f
                selectedView = binding.bgFemale
                // getCurrentGender cannot be null here because selectedView was just set to one of
                // the three backgrounds, so the return path is not reached.
                onGenderSelected?.invoke(getCurrentGender() ?: return)
            }

            R.id.bgMale -> {
                selectedView?.alpha = 0f
                binding.bgMale.alpha = 1f
                selectedView = binding.bgMale
                onGenderSelected?.invoke(getCurrentGender() ?: return)
            }

            R.id.bgNonBinary -> {
                selectedView?.alpha = 0f
                binding.bgNonBinary.alpha = 1f
                selectedView = binding.bgNonBinary
                onGenderSelected?.invoke(getCurrentGender() ?: return)
            }
        }
    }
}
