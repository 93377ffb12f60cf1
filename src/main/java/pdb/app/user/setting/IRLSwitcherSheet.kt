/*
 * Lets the user switch an IRL setting on or off from a bottom sheet with two tappable images. The
 * current value and the two image URLs come from UserContext's user config state, and each is
 * collected in its own lifecycle-bound coroutine. Taps redraw the selection locally through
 * updateSelection before passing the value to AppSettingViewModel. Turning the setting off also
 * opens an alert that offers a store link or dismisses the sheet.
 */
package pdb.app.user.setting

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import kotlinx.coroutines.flow.map
import pdb.app.base.R
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.user.appsetting.AppSettingViewModel
import pdb.app.user.databinding.SheetIrlSwitherBinding
import pdb.app.user.R as UserR
import pdb.app.wording.R as WordingR
import unnamed.AppAlertDialog
import unnamed.DensityUtils
import unnamed.FontWeight
import unnamed.GlideHolder
import unnamed.OpenStoreLink
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.firstWithFlow
import unnamed.getViewModel
import unnamed.launchInLifecycle

class IRLSwitcherSheet : BaseBottomSheetDialogFragment(cancelable = true),
    View.OnClickListener {
    /**
     * Set in onCreateView, so the non-null assertions below hold only between view creation and
     * any later clearing.
     */
    private var binding: SheetIrlSwitherBinding? = null
    /**
     * Resolved on first use, so the view model is fetched only when a click happens.
     */
    private val viewModel by lazy { getViewModel(AppSettingViewModel::class.java, false) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SheetIrlSwitherBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.run {
            // A null irlSettings or enable value counts as off, so the off image is highlighted
            // until config says otherwise.
            launchInLifecycle {
                UserContext.getInstance()
                    .userConfigState.firstWithFlow { config ->
                        updateSelection(this@run, config.irlSettings?.enable == true)
                    }
            }
            ivOn.setOnClickListener(this@IRLSwitcherSheet)
            ivOff.setOnClickListener(this@IRLSwitcherSheet)
            // Only urlConfig is mapped out; a null config passes null to load, and the placeholder
            // colour is shown instead.
            launchInLifecycle {
                val urlCfg = UserContext.getInstance().userConfigState.map { it.urlConfig }
                urlCfg.firstWithFlow { urlConfig ->
                    GlideHolder.with(this@IRLSwitcherSheet)
                        .load(urlConfig?.irlOnImageLink)
                        .placeholder(R.color.common_placeholder_color)
                        .into(this@run.ivOn)
                    GlideHolder.with(this@IRLSwitcherSheet)
                        .load(urlConfig?.irlOffImageLink)
                        .placeholder(R.color.common_placeholder_color)
                        .into(this@run.ivOff)
                }
            }
        }
        // skipCollapsed with state 3 opens the sheet straight to its full height, with no
        // collapsed stop.
        bottomSheetBehavior?.let {
            it.skipCollapsed = true
            it.state = 3
        }
    }

    /**
     * Replaces only the top padding and keeps the other three sides; this does nothing before the
     * binding exists.
     */
    override fun setTopPadding(view: View, topPadding: Int) {
        binding?.let {
            it.root?.let {
                it.setPadding(
                    it.getPaddingLeft(),
                    topPadding,
                    it.getPaddingRight(),
                    it.getPaddingBottom()
                )
            }
        }
    }

    /**
     * Moves one shared border view onto the chosen image rather than toggling a border for each
     * image.
     */
    private fun updateSelection(binding: SheetIrlSwitherBinding, isOn: Boolean) {
        val check = binding.selectedBorder
        val params: ConstraintLayout.LayoutParams = check.layoutParams as ConstraintLayout.LayoutParams
        // The chosen label is styled green and semibold and the other gray and normal, and the
        // branch also picks which image to anchor to.
        val offsetId = if (isOn) {
            binding.tvOn.setTextColor(requireContext().getColorCompat(R.color.pbdgreen_04))
            binding.tvOn.setFontWeight(FontWeight.SemiBold)
            binding.tvOff.setTextColor(requireContext().getColorCompat(R.color.gray_04))
            binding.tvOff.setFontWeight(FontWeight.Normal)
            UserR.id.ivOn
        } else {
            binding.tvOff.setTextColor(requireContext().getColorCompat(R.color.pbdgreen_04))
            binding.tvOff.setFontWeight(FontWeight.SemiBold)
            binding.tvOn.setTextColor(requireContext().getColorCompat(R.color.gray_04))
            binding.tvOn.setFontWeight(FontWeight.Normal)
            UserR.id.ivOff
        }
        // Pinning all four edges to the same view centres the border on that image.
        params.startToStart = offsetId
        params.topToTop = offsetId
        params.bottomToBottom = offsetId
        params.endToEnd = offsetId
        // Negative margins let the border extend past the image; -6 dp on each side makes it 12 dp
        // wider and 12 dp taller than the image.
        val offset = DensityUtils.dpToPx(-6)
        params.marginStart = offset
        params.marginEnd = offset
        params.topMargin = offset
        params.bottomMargin = offset
        check.setLayoutParams(params)
        check.visibility = View.VISIBLE
    }

    /**
     * The UI updates before the view model call, so the selection shows at once, whatever the save
     * result.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            // Only turning off shows the alert; turning on saves without asking.
            UserR.id.ivOff -> {
                updateSelection(binding!!, false)
                viewModel.updateIrlSetting(false)
                showTurnOffAlert(requireContext())
            }

            UserR.id.ivOn -> {
                updateSelection(binding!!, true)
                viewModel.updateIrlSetting(true)
            }
        }
    }

    /**
     * Builds a two-action alert whose callback is chosen by the action id passed to
     * addActionsArray.
     */
    private fun showTurnOffAlert(context: Context) {
        AppAlertDialog(
            context = context,
            title = getString(WordingR.string.irl_turn_off_alert_title),
            content = getString(WordingR.string.get_pdb_classic_alert_desc)
        ) {
            // The confirm action opens the store listing and leaves this sheet open; any other
            // action closes it.
            when (it.id) {
                R.id.common_ok -> {
                    OpenStoreLink.openLink(
                        context,
                        "mbti.test.mental.health.personality",
                        "https://play.google.com/store/apps/details?id=mbti.test.mental.health.personality"
                    )
                }

                else -> {
                    // The state-loss variant lets the dismiss go through even after the fragment's
                    // state has been saved.
                    dismissAllowingStateLoss()
                }
            }
        }.addActionsArray(arrayOf(
            AppAlertDialog.AlertAction(
                R.id.common_ok,
                getString(WordingR.string.get_pdb_classic_action),
                isBold = true
            ),
            AppAlertDialog.AlertAction(
                R.id.common_cancel,
                getString(WordingR.string.maybe_later),
                isBold = false
            ),
        )).show()
    }
}
