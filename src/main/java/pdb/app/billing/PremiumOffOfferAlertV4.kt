/*
 * Shows a full-screen dialog whose content is a Compose flash-sale screen. It is fed by a
 * FlashSaleState taken from the arguments and by a list of offer plans supplied later through
 * setOffers. Two LiveData values, the screen state and the offer list, drive recomposition, and
 * the screen's click callbacks rewrite them. Accepting a plan calls the callback given to
 * setOffers, or dismisses the dialog when there is none. The dialog also dismisses itself once the
 * purchase manager reports a subscription, and it posts a dismiss event on every dismissal.
 */
package pdb.app.billing

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import pdb.app.base.ui.FullScreenDialogFragment
import unnamed.DialogDismissEvent
import unnamed.EventBus
import unnamed.FlashSaleScreen
import unnamed.isDarkMode
import unnamed.lazyFast
import unnamed.setDisplayInCutout
import unnamed.setSize
import unnamed.track
import unnamed.trackEvent

class PremiumOffOfferAlertV4 : FullScreenDialogFragment() {
    /**
     * Starts as null, so the screen gets null premiumPlans until setOffers runs.
     */
    private val offers = MutableLiveData<List<OfferPlanItem>?>(null)
    val offersLiveData: LiveData<List<OfferPlanItem>?> = offers
    /**
     * Once null, both plan clicks and continue clicks fall back to dismissing the dialog.
     */
    private var onAcceptOffer: ((SubscriptionPlanState, FlashSaleData) -> Unit)? = null
    private val onBoarding = lazyFast { arguments?.getBoolean("OnBoarding") == true }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Empty host that fills the dialog; the ComposeView is added to it in onViewCreated.
        return FrameLayout(requireContext()).also {
            it.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the reference when the view goes away, so clicks made after this dismiss instead
        // of calling the host.
        onAcceptOffer = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Posted for every dismissal, including the one triggered by a successful purchase.
        EventBus.post(DialogDismissEvent())
    }

    override fun onStart() {
        super.onStart()
        // runCatching swallows any exception from the window calls, for example requireView
        // throwing when there is no view.
        dialog?.window?.runCatching {
            // восстанавливаем статус бар с иконками
            WindowCompat.getInsetsController(this, requireView()).show(WindowInsetsCompat.Type.statusBars())
            setDisplayInCutout(context.isDarkMode())
        }
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        val frame = view as FrameLayout

        // Bound to the view lifecycle, so the observer stops when the view is destroyed.
        PurchaseManager.instance.subscribedEvent.observe(
            viewLifecycleOwner,
            this::onBillingStateChanged
        )

        // Without this argument the method returns here after the billing observer is set up,
        // leaving the frame empty.
        val codee = requireArguments().getParcelable<FlashSaleState?>("codee") ?: return
        // Local, mutable copy of the argument state, so the free-trial switch can change it and
        // trigger recomposition.
        val stateLiveData = MutableLiveData(codee)

        track("offerShow") {
            putString("cohort", codee.saleData.cohort)
        }

        frame.addView(
            ComposeView(requireContext()).also { view->
                view.setContent {
                    (stateLiveData.observeAsState().value ?: return@setContent).let { state ->
                        FlashSaleScreen(
                            state = state,
                            premiumPlans = offersLiveData.observeAsState().value,
                            onPlanClick = { plan ->
                                track("offerPlanClick") {
                                    putString("plan", plan.plan.planId)
                                    putString("cohort", codee.saleData.cohort)
                                }
                                offers.value = offers.value
                                    ?.map { it.copy(selected = false) }
                                    ?.toMutableList()
                                    ?.also { list ->
                                        list.indexOfFirst { it.plan.planId == plan.plan.planId }
                                            .takeIf { it >= 0 }
                                            ?.let {
                                                // Plan clicks keep exactly one plan selected: all
                                                // plans are cleared and only the one with a matching
                                                // planId is set. If nothing matches, none stays
                                                // selected. When the switcher is shown, the free
                                                // switch follows the chosen plan's hasFreeTrial.
                                                // Acceptance is then invoked at once, without a
                                                // separate continue.
                                                list[it] = list[it].copy(selected = true)
                                                if (state.showFreeSwitcher)
                                                    stateLiveData.value = stateLiveData.value?.copy(
                                                        isFreeChecked = list[it].hasFreeTrial
                                                    )
                                            }
                                    }
                                onAcceptOffer?.invoke(plan.plan, codee.saleData) ?: dismissAllowingStateLoss()
                            },
                            onContinueClick = {
                                offers.value
                                    ?.firstOrNull { it.selected }
                                    ?.let { plan ->
                                        track("offerContinueClick") {
                                            putString("cohort", codee.saleData.cohort)
                                            putString("plan", plan.plan.planId)
                                        }
                                        // If there is no offer list or nothing is selected,
                                        // continue just dismisses.
                                        onAcceptOffer?.invoke(plan.plan, codee.saleData) ?: dismissAllowingStateLoss()
                                    } ?: dismissAllowingStateLoss()
                            },
                            onRequestClose = {
                                dismissAllowingStateLoss()
                            },
                            onFreeSwitcherClick = {
                                stateLiveData.value = stateLiveData.value?.let { it.copy(isFreeChecked = !it.isFreeChecked) }
                                offers.value = offers.value
                                    ?.toMutableList()
                                    ?.also { list ->
                                        val value = stateLiveData.value?.isFreeChecked == true
                                        // Selects every plan whose hasFreeTrial matches the new
                                        // switch value, so several plans can be selected at once.
                                        // For example, with [trial, paid, trial] and the switch
                                        // on, the first and third are selected, and continue then
                                        // takes the first.
                                        list.forEachIndexed { index, s ->
                                            list[index] = s.copy(selected = if (value) s.hasFreeTrial else !s.hasFreeTrial)
                                        }
                                        // Logged only when an offer list exists, because it sits
                                        // inside the also block.
                                        track(
                                            if (value) "freeTrialEnableClick" else "freeTrialDisableClick"
                                        ) {
                                            putString("cohort", codee.saleData.cohort)
                                        }
                                    }
                            }
                        )
                    }
                }
            },
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                .apply {
                    gravity = Gravity.CENTER
                }
        )
    }

    fun setOffers(products: List<OfferPlanItem>, onAcceptOffer: (SubscriptionPlanState, FlashSaleData) -> Unit) {
        // LiveData keeps the value, so this works whether it is called before or after the view is
        // created. Like any LiveData value write, it must run on the main thread.
        offers.value = products
        this.onAcceptOffer = onAcceptOffer
    }

    private fun onBillingStateChanged(it: Boolean) {
        // A false value is ignored; only a reported subscription closes the dialog.
        if (it) {
            trackEvent("dismissByBillingOK")
            dismissAllowingStateLoss()
        }
    }

    companion object {
        fun create(
            premiumOffOfferState: FlashSaleState,
            onBoarding: Boolean = false
        ) =
            PremiumOffOfferAlertV4().also {
                // These keys must match the ones read in onViewCreated and by the onBoarding
                // property.
                it.arguments = Bundle().apply {
                    putParcelable("codee", premiumOffOfferState)
                    putBoolean("OnBoarding", onBoarding)
                }
            }
    }
}
