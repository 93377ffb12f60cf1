package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * The story card's background: [ShareBgState.background], with the two tints (when set) running
 * from the top-left and the bottom-right corners.
 */
@Composable
fun InstagramShareBG(state: ShareBgState) {
    Box(
        Modifier
            .fillMaxSize()
            .background(state.background)
            .background(
                Brush.linearGradient(
                    listOf(state.leftTint ?: Color.Transparent, Color.Transparent, state.rightTint ?: Color.Transparent)
                )
            )
    )
}
