/*
 * Hosts the discounted-offer Compose screen inside a view-based layout. Callers push data into the
 * state and styleState flows and assign the callback properties, and Content recomposes whenever
 * either flow emits.
 */
package pdb.app.billing

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.compose.WrapperComposeView
import unnamed.PremiumOffOfferScreen
import unnamed.PremiumOfferStyleState

class PremiumOffOfferViewV3 @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {
    val state = MutableStateFlow<PremiumOffOfferState?>(null)
    val styleState = MutableStateFlow<PremiumOfferStyleState?>(null)

    @Composable
    override fun Content() {
        val state = state.collectAsState().value
        val styleState = styleState.collectAsState().value
        // Nothing is drawn while state is null; styleState may stay null and is passed through
        // unchanged.
        if (state != null) {
            PremiumOffOfferScreen(
                state,
                styleState,
                { onPremiumClick?.invoke() },
                { onCountDownEnd?.invoke() },
                { onRequestClose?.invoke() }
            )
        }
    }

    /**
     * The lambdas in Content read these properties only when an event fires, so callbacks can be
     * set or swapped after the view is shown, and a null callback ignores the event.
     */
    var onPremiumClick: (() -> Unit)? = null
    var onCountDownEnd: (() -> Unit)? = null
    var onRequestClose: (() -> Unit)? = null
}
