/*
 * Bottom sheet that offers to reveal a blurred request for the coin id read from the "cid"
 * argument, either by watching a rewarded ad or by buying premium. The view model's state feeds
 * the RequestBlurActionView. A local flag shared between the ad listener and the ad button keeps
 * the ad from showing until the user asks for it. A reward unlocks the channel through the view
 * model, and the sheet closes itself once the ad load state turns RESET.
 */
package pdb.app.chat

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.billing.BillingSubscriberFragment
import pdb.app.billing.PremiumViewRequest
import pdb.app.chat.widgets.RequestBlurActionView
import pdb.app.common.track.Track
import unnamed.AdListener
import unnamed.AdManager
import unnamed.ColorUtils
import unnamed.LoadState
import unnamed.firstWithFlow
import unnamed.launchInLifecycle
import unnamed.setSize

class RequestBlurActionSheet: BaseBottomSheetDialogFragment() {
    companion object
    private val viewModel: RequestBlurActionViewModel by viewModels()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout(requireContext()).apply {
            setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onStart() {
        super.onStart()
        // 设置导航栏透明
        dialog?.window?.apply {
            navigationBarColor = ColorUtils.withAlpha(
                android.graphics.Color.BLACK, 0.01f)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rootView = view as FrameLayout

        // Without "cid" the sheet shows an error and returns here, leaving the empty FrameLayout
        // with no action view or listeners attached.
        val coinType = requireArguments().getString("cid") ?: kotlin.run {
            AppToast.showErrorMessage("Unknown coin type")
            return
        }
        val actionView = RequestBlurActionView(requireContext(), state = viewModel.state)

        // Set only by the ad button and cleared on reward, so an ad reaching supportLoad is shown
        // only after a tap; supportLoad also returns the flag's value.
        var readyShowAd = false
        AdManager.rewardedManager()?.preloadIfNoneReady()
        AdManager.rewardedManager()?.attachListener(
            AdListener(viewLifecycleOwner.lifecycle, supportLoad = {
                if(readyShowAd) { AdManager.rewardedManager()?.showIfReady(); } ; readyShowAd;
            }, onReward = {
                readyShowAd = false
                viewModel.unlockChannel(coinType)
            }))

        actionView.setOnAdActionClick {
            readyShowAd = true
            launchInLifecycle() {
                // Forwards the rewarded manager's load state into the view model, so the shared
                // state carries the ad's load state that the RESET check below reads.
                AdManager.rewardedManager()?.getState()?.firstWithFlow({
                    viewModel.updateLoadState(it)
                })
            }
            // Initialization runs on every tap, before requestAd, and is skipped when the fragment
            // has no context.
            context?.let { AdManager.initialize(it) }
            AdManager.rewardedManager()?.requestAd(viewLifecycleOwner.lifecycle)
        }
        actionView.setOnByPremiumClick {
            // The premium screen is shown through the parent fragment manager, and this sheet then
            // closes at once.
            BillingSubscriberFragment.launcher.show(parentFragmentManager, PremiumViewRequest())
            dismissAllowingStateLoss()
            Track.instance.getPremiumShow("reveal_request_received")
        }
        actionView.setOnCancelClick { dismissAllowingStateLoss() }
        rootView.addView(actionView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })

        bottomSheetBehavior?.apply {
            isDraggable = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        // Starts the reveal request for this coin before the observer below, which dismisses the
        // sheet when adActionLoadState becomes RESET.
        viewModel.showBlurRequest(coinType)
        launchInLifecycle() {
            viewModel.state.firstWithFlow({ state ->
                if(state?.adActionLoadState == LoadState.RESET){
                    dismissAllowingStateLoss()
                }
            })
        }
    }
}
