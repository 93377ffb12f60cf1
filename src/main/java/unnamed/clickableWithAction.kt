package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.ui.Modifier

/** Makes the element clickable, running [action] on each click. */
fun Modifier.clickableWithAction(action: () -> Unit): Modifier = clickable(onClick = action)
