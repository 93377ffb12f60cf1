/*
 * Follows the same bottom-sheet offer flow as PremiumOffOfferAlert but hosts
 * PremiumOffOfferViewV2. The state comes from arguments, and a premium tap calls offerCallback
 * with offer, logs offerClick and dismisses. The miss-out button and the countdown end just
 * dismiss. Both fields are nulled in onDestroyView.
 */
package pdb.app.billing

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import unnamed.Analytics3
import unnamed.ColorUtils2
import androidx.core.content.ContextCompat
import unnamed.Product
import unnamed.setSize

class PremiumOffOfferAlertV2 : BaseBottomSheetDialogFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = FrameLayout(requireContext())
        root.setSize(-1, -1)
        return root
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Once these are nulled, a later premium tap has no product to pass, so the host must set
        // them again for any new view.
        offerCallback = null
        offer = null
    }

    var offer: Product? = null
    var offerCallback: ((Product) -> Unit)? = null

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            // The window background is transparent, and the navigation bar takes content_bg after
            // ColorUtils2.withAlpha with 0.01f.
            setBackgroundDrawableResource(android.R.color.transparent)
            //navigation bar color
            setNavigationBarColor(
                ColorUtils2.withAlpha(
                    ContextCompat.getColor(requireContext(), pdb.app.base.R.color.content_bg),
                    0.01f
                )
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view as FrameLayout
        // A missing state ends setup early, leaving the root empty and skipping the show event.
        val state = requireArguments().getParcelable<PremiumOffOfferState>("codee") ?: return
        val v = PremiumOffOfferViewV2(requireContext())
        // The callback runs only when both offer and offerCallback are set, but the click event
        // and the dismissal happen either way.
        v.onPremiumClick = {
            offer?.let { offerCallback?.invoke(it) }
            Analytics3.track("offerClick") {
                putString("offer", state.offerId)
            }
            dismissAllowingStateLoss()
        }
        v.onMissOutClick = {
            dismissAllowingStateLoss()
        }
        v.onCountDownEnd = {
            dismissAllowingStateLoss()
        }
        view.addView(v,FrameLayout.LayoutParams(-1, -2).apply {
            gravity = Gravity.CENTER
        })
        bottomSheetBehavior?.apply {
            skipCollapsed = true
            setState(3)
        }
        Analytics3.track("offerShow") {
            putString("offer", state.offerId)
        }
        // The view receives its state last, after the click, miss-out and countdown handlers are
        // all in place.
        v.state.value = state
    }

    companion object {

    }
}
