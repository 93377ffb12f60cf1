/*
 * Shows a bottom sheet offering two image choices built from an IRLCommentUpgrade passed in the
 * fragment arguments. show stores the upgrade and displays the sheet. onCreateView creates the
 * binding that onViewCreated, onClick and setTopPadding all reuse. A click highlights one label,
 * may follow the jump link, and dismisses.
 */
package pdb.app.user.irl.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.runtime.internal.StabilityInferred
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.common.UserContext
import pdb.app.repo.irl.IRLCommentUpgrade
import pdb.app.user.R as UserR
import pdb.app.user.databinding.SheetIrlSwitherBinding
import unnamed.DpConverter
import unnamed.FontWeight2
import unnamed.FragmentUtils
import unnamed.GlideHolder
import unnamed.launchInLifecycle

@StabilityInferred(parameters = 0)
class IRLLikeUpgradeSheet : BaseBottomSheetDialogFragment(false, true), View.OnClickListener {
    private var jumpLink: String? = null
    private var binding: SheetIrlSwitherBinding? = null
    /**
     * Highlights one label and moves selectedBorder around the chosen image: true colors tvCancel
     * green and anchors to ivOn, false colors tvConfirm green and anchors to ivOff.
     */
    fun updateSelection(binding: SheetIrlSwitherBinding, isOn: Boolean) {
        val type = FontWeight2.Normal

        val targetId: Int
        if (isOn) {
            binding.tvCancel.setTextColor(FragmentUtils.getColor(this, R.color.pbdgreen_04))
            binding.tvCancel.setFontWeight(FontWeight2.SemiBold)
            binding.tvConfirm.setTextColor(FragmentUtils.getColor(this, R.color.gray_04))
            binding.tvConfirm.setFontWeight(type)
            targetId = UserR.id.ivOn
        } else {
            binding.tvConfirm.setTextColor(FragmentUtils.getColor(this, R.color.pbdgreen_04))
            binding.tvConfirm.setFontWeight(FontWeight2.SemiBold)
            binding.tvCancel.setTextColor(FragmentUtils.getColor(this, R.color.gray_04))
            binding.tvCancel.setFontWeight(type)
            targetId = UserR.id.ivOff
        }
        val targetParams = binding.selectedBorder.layoutParams as ConstraintLayout.LayoutParams
        targetParams.startToStart = targetId
        targetParams.topToTop = targetId
        targetParams.endToEnd = targetId
        targetParams.bottomToBottom = targetId
        // marginStart is read back after it is set, so all four sides get the same negative value
        // and the border overhangs the image equally on every side.
        targetParams.setMarginStart(DpConverter.toPx(-6))
        targetParams.setMarginEnd(targetParams.marginStart)
        targetParams.topMargin = targetParams.marginStart
        targetParams.bottomMargin = targetParams.marginStart
        // Reassigning the params makes the view apply the new constraints; mutating the object
        // alone would not request a layout.
        binding.selectedBorder.layoutParams = targetParams
        binding.selectedBorder.visibility = View.VISIBLE
    }
    companion object {
        fun show(fm: FragmentManager, upgrade: IRLCommentUpgrade): IRLLikeUpgradeSheet {
            val sheet = IRLLikeUpgradeSheet()
            sheet.arguments = Bundle().apply {
                // onViewCreated reads the upgrade back under this same key; if the two keys
                // differ, the sheet dismisses itself at once.
                putParcelable("codee", upgrade)
            }
            sheet.show(fm, "IRLLikeUpgradeSheet")
            return sheet
        }
    }

    override fun onClick(v: View?) {
        // ivOff is the confirm path: only it follows jumpLink, and only when the upgrade carried
        // one.
        if (v?.id == UserR.id.ivOff) {
            updateSelection(binding!!, false)
            jumpLink?.let {
                Router.tryRoute(it)
            }
            dismissAllowingStateLoss()
        } else if (v?.id == UserR.id.ivOn) {
            updateSelection(binding!!, true)
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val binding = SheetIrlSwitherBinding.inflate(inflater, container, false)
        this.binding = binding
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // binding was set in onCreateView, which runs before this; the click listeners below
        // depend on it staying non-null.
        val binding = binding!!
        binding.ivOn.setOnClickListener(this)
        binding.ivOff.setOnClickListener(this)
        // Without the upgrade, the sheet dismisses and returns early, so no images load and the
        // sheet is not expanded.
        val value = requireArguments().getParcelable<IRLCommentUpgrade>("codee") ?: run {
            dismissAllowingStateLoss()
            return
        }
        jumpLink = value.confirmedJumpLink
        binding.titleBar.setTitle(value.title)
        binding.tvDescription.text = value.description
        binding.tvCancel.text = value.cancelText
        binding.tvConfirm.text = value.confirmText
        launchInLifecycle {
            // distinctUntilChanged skips reloading when the same URL config is emitted twice in a
            // row; collectLatest cancels an unfinished block when a newer config arrives.
            UserConfigFlow(UserContext.getInstance().userConfigState)
                .distinctUntilChanged()
                .collectLatest {
                    val color = R.color.common_placeholder_color
                    GlideHolder.with(this@IRLLikeUpgradeSheet)
                        .load(it?.irlUpgradeHiddenImageLink)
                        .placeholder(color).into(binding.ivOn)
                    GlideHolder.with(this@IRLLikeUpgradeSheet)
                        .load(it?.irlUpgradeConfirmedImageLink)
                        .placeholder(color).into(binding.ivOff)
                }
        }
        // skipCollapsed with STATE_EXPANDED opens the sheet fully, and dragging it down hides it
        // instead of stopping at a collapsed height.
        bottomSheetBehavior?.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    override fun setTopPadding(view: View, pixelSize: Int) {
        // Only the title bar receives the top inset; before onCreateView sets binding, the call
        // does nothing.
        val target = binding?.titleBar ?: return
        target.setPadding(
            target.paddingLeft, pixelSize, target.paddingRight, target.paddingBottom
        )
    }
}
