/*
 * Shows a full-screen discount offer dialog that hosts a PremiumOffOfferViewV3 inside a bare
 * FrameLayout. The offer arrives as a parcelable argument under "codee". A coroutine combines an
 * A/B test map from the user config with a remote-config offer type, then writes the chosen
 * variation's style into the view. A purchase tap forwards selectedOffer to onOfferClick, logs an
 * event and dismisses, while countdown end and close requests only dismiss.
 */
package pdb.app.billing

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.graphics.Color
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map
import pdb.app.base.R
import pdb.app.base.ui.FullScreenDialogFragment
import pdb.app.common.UserContext
import unnamed.Analytics2
import unnamed.PremiumOfferStyleState
import unnamed.Product
import unnamed.RemoteConfigManager
import unnamed.WindowAppearance
import unnamed.buildLinkText
import unnamed.getColor2
import unnamed.getNestedValue
import unnamed.isDarkMode
import unnamed.launchInLifecycle
import unnamed.linkTextStyle
import unnamed.setSize

class PremiumOffOfferAlertV3 : FullScreenDialogFragment() {

    /**
     * Set by the host before showing; it is called only when selectedOffer is non-null at tap
     * time.
     */
    var onOfferClick: ((Product) -> Unit)? = null
    var selectedOffer: Product? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return FrameLayout(requireContext()).apply {
            // -1 is the value of ViewGroup.LayoutParams.MATCH_PARENT, so the root fills the dialog
            // in both directions.
            setSize(-1, -1)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping both references means the fragment no longer holds the host's lambda or product
        // once its view is gone.
        this.onOfferClick = null
        this.selectedOffer = null
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog == null) {
            return
        }
        val window = dialog.window
        if (window == null) {
            return
        }
        // runCatching swallows any failure here, including requireView throwing, and leaves the
        // window appearance unchanged.
        runCatching {
            WindowCompat.getInsetsController(window, requireView())
                .show(WindowInsetsCompat.Type.statusBars())

            WindowAppearance.setAppearance(window, window.context.isDarkMode())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rootView = view as FrameLayout

        // Without this argument the method returns early, leaving an empty root with no offer view
        // and no "offerShow" event.
        val offerState =
            requireArguments().getParcelable<PremiumOffOfferState>("codee") ?: return

        val offerView = PremiumOffOfferViewV3(requireContext()).apply {
            this.onPremiumClick = {
                selectedOffer?.let {
                    onOfferClick?.invoke(it)
                }
                Analytics2.track("offerClick") {
                    putString("offer", offerState.offerId)
                }
                dismissAllowingStateLoss()
            }
            this.onCountDownEnd = {
                dismissAllowingStateLoss()
            }
            this.onRequestClose = {
                dismissAllowingStateLoss()
            }
        }

        launchInLifecycle {
            val offerMapFlow = UserContext.instance().userConfigState
                .map {
                    it.abTests?.get("subscriptionOffer") as? Map<String, Any?>
                }
                .filterNotNull()
            val offerTypeFlow = RemoteConfigManager.remoteConfigFlow
                .map {
                    it?.getValue("subscriptionOfferType")?.asString()
                }
            // combine re-runs whenever either flow emits, so later config or remote-config changes
            // restyle the open view; nothing runs until a non-null test map arrives.
            val flow = offerMapFlow.combine(offerTypeFlow) { offerMap, offerType0 ->
                // Use the "default" variation when the configured type has no variation
                var offerType = offerType0
                if (offerType != null && offerMap.getNestedValue("variations", offerType) == null) {
                    offerType = null
                }
                // Example: type "b" with no "variations.b" entry is reset to null, so the
                // "default" string is used; if that is missing too, this emission changes nothing.
                offerType = offerType ?: offerMap.getNestedValue("default") as? String
                    ?: return@combine

                val data = offerMap.getNestedValue("variations", offerType) as? Map<String, Any?>
                    ?: return@combine

                // Without a "color.rgba" map, the highlight falls back to the
                // solid_viva_darkgolden resource color.
                val color = (data.getNestedValue("color", "rgba") as? Map<String, Any?>)?.let { color1 ->
                    Color(
                        (color1["R"] as Number).toInt(),
                        (color1["G"] as Number).toInt(),
                        (color1["B"] as Number).toInt(),
                        (color1["A"] as Number).toInt(),
                    )
                } ?: Color(this@PremiumOffOfferAlertV3.getColor2(R.color.solid_viva_darkgolden))

                offerView.styleState.value = PremiumOfferStyleState(
                    coloredText = (data.getNestedValue("title") as? String)?.let {
                        buildLinkText(
                            it,
                            color,
                            listOf("RATE" to "${offerState.offPercentInt}%"),
                            linkTextStyle(true)
                        )
                    },
                    lottie = data.getNestedValue("lottie") as? String,
                    features = data.getNestedValue("features") as? List<String>,
                    highlightColor = color,
                )
            }
            // collect has no action because all the work happens inside the combine lambda; it
            // only keeps the flow running.
            flow.collect()
        }
        rootView.addView(offerView, FrameLayout.LayoutParams(-1, -1).apply {
            this.gravity = Gravity.CENTER
        })

        Analytics2.track("offerShow") {
            putString("offer", offerState.offerId)
        }

        // Set last, after the view is attached and the show event is logged.
        offerView.state.value = offerState
    }

    companion object
}
