/*
 * A bottom sheet asks the user to spend coins for the scene named in its arguments, and hosts a
 * Compose-backed CoinConsumeView inside a full-size FrameLayout. In onViewCreated it reads the
 * "scene", "id", "tag" and "showPremium" arguments and wires the view's callbacks. It then expands
 * the sheet and asks the view model to consume coins. The view model's state flows into the view,
 * and the view's clicks lead to a purchase result event, a premium route or a dismissal.
 */
package pdb.app.fundation.coin

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import androidx.fragment.app.viewModels
import com.google.android.material.bottomsheet.BottomSheetBehavior
import unnamed.CoinGetEvent
import unnamed.EventBusPoster
import unnamed.RechargeType
import pdb.app.base.router.Router
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showErrorMessage
import pdb.app.base.ui.BaseBottomSheetDialogFragment
import pdb.app.base.ui.setSize
import unnamed.withAlpha
import pdb.app.common.track.Track
import unnamed.logEvent

abstract class AbsCoinConsumeSheet : BaseBottomSheetDialogFragment() {
    /**
     * Scoped to this fragment: coinState() feeds the view, consumeCoin starts the request and
     * markConsumed handles sync clicks.
     */
    private val viewModel: CoinConsumeViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout(requireContext()).apply {
            setSize(MATCH_PARENT, MATCH_PARENT)
        }
    }

    override fun onStart() {
        super.onStart()
        // Sets the navigation bar to black at 1% alpha. This runs in onStart because the dialog's
        // window exists by then.
        dialog?.window?.run { navigationBarColor = Color.BLACK.withAlpha(0.01f) }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This cast depends on onCreateView returning a FrameLayout, so an override that returns
        // another view type would throw here.
        view as FrameLayout
        // With no scene, it shows an error toast and returns before logging, adding the view or
        // calling consumeCoin, which leaves the sheet empty.
        val scene = requireArguments().getString("scene") ?: let {
            AppToast.showErrorMessage("Unknown coin type")
            return
        }
        logEvent("coinSheetShow")
        // A missing id or tag becomes an empty string and is still passed in the posted
        // CoinGetEvent.
        val id = requireArguments().getString("id").orEmpty()
        val child = CoinConsumeView(requireContext(), coinInfo = viewModel.coinState()).apply {
            val tag = requireArguments().getString("tag").orEmpty()
            onSyncClick = { viewModel.markConsumed() }
            // Analytics fire for the four known scenes whether or not the purchase succeeded. On
            // failure the buy-coins screen opens and this sheet stays open.
            onByCoinClick = { success ->
                when (scene) {
                    RechargeType.SuperChat.key -> logEvent("superchatCoinGet")
                    RechargeType.Boom.key -> logEvent("boomCoinGet")
                    RechargeType.Bubble.key -> logEvent("bubbleCoinGet")
                    RechargeType.ChatRead.key -> logEvent("chatRevealReadCoinGet")
                }
                if (success) {
                    EventBusPoster.post(CoinGetEvent(scene, id, tag))
                    dismissAllowingStateLoss()
                } else {
                    Router.showBuyCoins()
                }
            }
            // A null route falls back to toGetWind(0). The premium track fires only if routing
            // reported a screen shown, but the sheet dismisses either way.
            onByPremiumClick = { route ->
                val showed = if (route != null) Router.tryRoute(route) else Router.toGetWind(0)
                if (showed) {
                    when (scene) {
                        RechargeType.SuperChat.key -> Track.premiumShow("get_superchat")
                        RechargeType.Boom.key -> Track.premiumShow("get_boom")
                        RechargeType.Bubble.key -> Track.premiumShow("get_bubble")
                        RechargeType.ChatRead.key -> Track.premiumShow("get_chat_reveal_read")
                    }
                }
                dismissAllowingStateLoss()
            }
            onCancelClick = { dismissAllowingStateLoss() }
        }
        view.addView(
            child,
            FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
                gravity = Gravity.CENTER
            }
        )
        // skipCollapsed makes a swipe down dismiss the sheet instead of collapsing it. If the
        // behavior is null, this step is skipped.
        bottomSheetBehavior?.run {
            skipCollapsed = true
            state = BottomSheetBehavior.STATE_EXPANDED
        }
        // The call comes after the view is attached, so state emissions are rendered. showPremium
        // defaults to true when the argument is absent.
        viewModel.consumeCoin(
            scene,
            requireArguments().getBoolean("showPremium", true)
        )
    }
}
