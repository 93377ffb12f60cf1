/*
 * Holds the chat title's connecting spinner as one composable lambda, made once when the object
 * loads. Callers reuse it instead of building a new lambda each time, and its
 * AnimatedVisibilityScope receiver makes it AnimatedVisibility content.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object IMConnectTitleSingletons {
    /** The spinner next to the chat title while the chat connects. */
    val progressContent: @Composable AnimatedVisibilityScope.() -> Unit = {
        CircularProgressIndicator(Modifier.padding(start = 6.dp).size(14.dp), strokeWidth = 2.dp)
    }
}
