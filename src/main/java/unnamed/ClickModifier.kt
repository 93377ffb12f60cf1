/*
 * Adds click handling to a modifier without a press indication, because indication is null.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier
import pdb.app.compose.NoRippleInteractionSource

fun Modifier.clickableNoRipple(onClick: () -> Unit) = clickable(
    interactionSource = NoRippleInteractionSource(),
    indication = null,
    onClick = onClick
)
