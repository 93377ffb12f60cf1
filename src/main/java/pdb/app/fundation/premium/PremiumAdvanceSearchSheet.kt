/*
 * Shows a bottom sheet that offers advanced search as a premium feature, built in code as a
 * full-size FrameLayout hosting one centred SearchPremiumView. The main action opens the billing
 * subscription screen and records a premium-show event while the sheet stays open. The second
 * action runs the caller-supplied listener and then closes the sheet, and cancel only closes it.
 */
package pdb.app.fundation.premium

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumPowerPDBServer
import pdb.app.common.track.Track
import pdb.app.fundation.coin.SearchPremiumView
import unnamed.ColorUtils2
import unnamed.setSize

class PremiumAdvanceSearchSheet : BaseBottomSheetDialogFragment() {

    /**
     * The caller sets this before the sheet is shown, and onDestroyView clears it, so the sheet
     * keeps no reference to the caller once its view is gone.
     */
    var secondActionListener: (() -> Unit)? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout(requireContext()).apply {
            // -1 matches ViewGroup.LayoutParams.MATCH_PARENT in both directions.
            setSize(-1, -1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        secondActionListener = null
    }

    override fun onStart() {
        super.onStart()
        // Nearly transparent black navigation bar
        dialog?.window?.navigationBarColor = ColorUtils2.withAlpha(Color.BLACK, 0.01f)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast holds only because onCreateView always returns a FrameLayout.
        view as FrameLayout
        view.addView(SearchPremiumView(requireContext()).apply {
            onMainActionClick = {
                BillingSubscriberFragment.show(parentFragmentManager, PremiumPowerPDBServer())
                Track.instance.getPremiumShow("advance_search")
            }
            onSecondActionClick = {
                secondActionListener?.invoke()
                dismissAllowingStateLoss()
            }
            onCancelClick = {
                dismissAllowingStateLoss()
            }
        }, FrameLayout.LayoutParams(-1, -2).apply {
            gravity = Gravity.CENTER
        })
        // Opening fully expanded and skipping the collapsed state means a downward drag dismisses
        // the sheet instead of stopping half-open.
        bottomSheetBehavior?.apply {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }
}
