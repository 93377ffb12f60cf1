package unnamed

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.foundation.clickable as foundationClickable

fun Modifier.clickable(onClick: () -> Unit): Modifier = foundationClickable(onClick = onClick)

/** Clickable without the ripple, as the app's custom buttons draw their own pressed state. */
fun Modifier.appClickable(onClick: () -> Unit): Modifier = composed {
    foundationClickable(
        interactionSource = remember { MutableInteractionSource() },
        indication = null,
        onClick = onClick
    )
}

/** A plain click handler on a row or cell. */
fun Modifier.onClick(onClick: () -> Unit): Modifier = foundationClickable(onClick = onClick)
