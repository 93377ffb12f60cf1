/*
 * A bottom sheet that lets the user turn the IRL setting on or off by tapping one of two images,
 * ivOn and ivOff. Two lifecycle coroutines watch the current user's config state. One reads
 * irlSettings.enable, treating a missing value as false, and highlights the matching option. The
 * other maps the state to urlConfig through UrlConfigFlow and loads both option images with Glide.
 * A tap highlights the choice at once, then asks AppSettingViewModel to save it and closes the
 * sheet in the callback. updateSwitchState serves both the config stream and the clicks.
 */
package pdb.app.user.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

import pdb.app.base.R as BaseR
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.user.R
import pdb.app.user.appsetting.AppSettingViewModel
import pdb.app.user.databinding.SheetIrlSwitherBinding
import pdb.app.wording.R as WordingR

import unnamed.GlideHolder
import unnamed.TextWeight
import unnamed.dp
import unnamed.dpToPx
import unnamed.getColorCompat
import unnamed.getViewModel
import unnamed.launchInLifecycle

class ConnectBySwitcherSheet : BaseBottomSheetDialogFragment(skipCollapsed = true), View.OnClickListener {

    /**
     * Only onClick touches the view model, so it is created on the first tap.
     */
    private val viewModel by lazy { getViewModel(AppSettingViewModel::class.java, false) }
    /**
     * Null until onCreateView runs, so the non-null assertions in onViewCreated and onClick depend
     * on that call order.
     */
    private var binding: SheetIrlSwitherBinding? = null

    /**
     * Replaces only the top padding of the top bar and keeps the other three sides. It does
     * nothing while the binding is null.
     */
    override fun setTopPadding(view: View, topPadding: Int) {
        binding?.topBar?.setPadding(
            binding?.topBar?.paddingLeft ?: 0,
            topPadding,
            binding?.topBar?.paddingRight ?: 0,
            binding?.topBar?.paddingBottom ?: 0
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = SheetIrlSwitherBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.let { bind ->
            launchInLifecycle {
                // collectLatest drops a pending update when a newer config arrives. Each emission
                // also overrides the optimistic highlight set in onClick.
                UserContext.current().userConfigState.collectLatest { configs ->
                    val enabled = configs.irlSettings?.enable ?: false
                    updateSwitchState(bind, enabled)
                }
            }
            bind.ivOn.setOnClickListener(this@ConnectBySwitcherSheet)
            bind.ivOff.setOnClickListener(this@ConnectBySwitcherSheet)
            bind.topBar.setTitle(getString(WordingR.string.connect_switcher_title))
            bind.tvDesc.setText(WordingR.string.connect_switcher_desc)
            bind.tvSoulAndStories.setText(WordingR.string.connect_switcher_soul_and_stories)
            bind.tvSoulOnly.setText(WordingR.string.connect_switcher_soul_only)

            launchInLifecycle {
                // distinctUntilChanged compares urlConfig values with equals, so the images reload
                // only when that object actually changes.
                UrlConfigFlow(UserContext.current().userConfigState).distinctUntilChanged().collectLatest { config ->
                    GlideHolder.with(this@ConnectBySwitcherSheet)
                        .load(config?.irlOnImageLinkV2)
                        .placeholder(BaseR.color.common_placeholder_color)
                        .into(bind.ivOn)
                    GlideHolder.with(this@ConnectBySwitcherSheet)
                        .load(config?.irlOffImageLinkV2)
                        .placeholder(BaseR.color.common_placeholder_color)
                        .into(bind.ivOff)
                }
            }
        }
        // Runs after the content is bound. skipCollapsed is set on the behavior here as well as
        // through the constructor argument.
        bottomSheetBehavior?.apply {
            skipCollapsed = true
            state = 3
        }
    }

    /**
     * Dispatches by view id, so clicks from any view other than the two images are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ivOn -> {
                // The highlight changes before the save request is sent, so the choice shows at
                // once. The sheet closes only when setIrlEnabled invokes its callback.
                updateSwitchState(binding!!, true)
                viewModel.setIrlEnabled(true) {
                    // The callback may run after the fragment's state has been saved, and
                    // dismissAllowingStateLoss still permits the dismissal then.
                    this@ConnectBySwitcherSheet.dismissAllowingStateLoss()
                }
            }

            R.id.ivOff -> {
                updateSwitchState(binding!!, false)
                viewModel.setIrlEnabled(false) {
                    this@ConnectBySwitcherSheet.dismissAllowingStateLoss()
                }
            }
        }
    }

    /**
     * For newState = true, the soul-and-stories label turns green and semibold, the soul-only
     * label turns gray and normal, and the border anchors to ivOn. For false, the two labels swap
     * styles and the border anchors to ivOff.
     */
    private fun updateSwitchState(binding: SheetIrlSwitherBinding, newState: Boolean) {
        val startTo = if (newState) {
            binding.tvSoulAndStories.setTextColor(requireContext().getColorCompat(BaseR.color.pbdgreen_04))
            binding.tvSoulAndStories.setFontWeight(TextWeight.SemiBold)
            binding.tvSoulOnly.setTextColor(requireContext().getColorCompat(BaseR.color.gray_04))
            binding.tvSoulOnly.setFontWeight(TextWeight.Normal)
            R.id.ivOn
        } else {
            binding.tvSoulOnly.setTextColor(requireContext().getColorCompat(BaseR.color.pbdgreen_04))
            binding.tvSoulOnly.setFontWeight(TextWeight.SemiBold)
            binding.tvSoulAndStories.setTextColor(requireContext().getColorCompat(BaseR.color.gray_04))
            binding.tvSoulAndStories.setFontWeight(TextWeight.Normal)
            R.id.ivOff
        }
        // All four edges are constrained to the chosen image with a margin of dp(-6) on each side,
        // so the border overhangs the image by that amount all around.
        binding.selectedBorder.updateLayoutParams<ConstraintLayout.LayoutParams> {
            startToStart = startTo
            topToTop = startTo
            bottomToBottom = startTo
            endToEnd = startTo
            marginStart = dp(-6)
            marginEnd = marginStart
            topMargin = marginStart
            bottomMargin = marginStart
        }
        // Set on every call, so the border stays visible once any state has been applied.
        binding.selectedBorder.isVisible = true
    }
}
