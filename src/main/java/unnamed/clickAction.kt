/*
 * Gives Compose elements a plain click target; the paywall sheet below uses it for its close icon
 * and second action.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * Calls onClick on a tap, without a ripple.
 */
fun Modifier.clickAction(onClick: () -> Unit): Modifier = composed {
    // Inside composed, each call site remembers its own interaction source across recompositions,
    // and a null indication draws no ripple.
    clickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = onClick
    )
}
