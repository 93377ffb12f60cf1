/*
 * Draws the pull-to-refresh indicator from a PullRefreshState, reading position and progress
 * inside the graphics layer and the progress lambda. The caller's refreshing flag picks between a
 * spinner and an arc filled by progress.
 */
package androidx.compose.material3.pullrefresh

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.dp

/**
 * The round indicator of a pull-to-refresh: it follows the pull down from above the top edge,
 * fills its arc as the pull nears the threshold, and spins while refreshing. Place it at the top
 * of the pulled container.
 */
@Composable
fun PullRefreshIndicator(
    refreshing: Boolean,
    state: PullRefreshState,
    modifier: Modifier = Modifier,
    backgroundColor: Color = MaterialTheme.colorScheme.surface,
    contentColor: Color = MaterialTheme.colorScheme.primary,
    scale: Boolean = false,
) {
    val size = 40.dp
    // The 0.5px margin keeps the circle and its shadow invisible while the state rests at or near
    // 0.
    val showing = refreshing || state.position > 0.5f
    Box(
        modifier = modifier
            .size(size)
            .graphicsLayer {
                // At position 0 the 40dp circle sits fully above its slot. At 2x density, position
                // 40px gives translationY -40px, so half of it shows.
                translationY = state.position - size.toPx()
                // At 2x density, position 20px of the 80px circle gives a fraction of 0.25.
                val fraction = (state.position / size.toPx()).coerceIn(0f, 1f)
                // Scaling applies only while pulling, not while refreshing.
                if (scale && !refreshing) {
                    scaleX = fraction
                    scaleY = fraction
                }
                alpha = if (showing) 1f else 0f
            }
            .shadow(if (showing) 6.dp else 0.dp, CircleShape)
            .background(backgroundColor, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        if (refreshing) {
            CircularProgressIndicator(
                modifier = Modifier.padding(8.dp),
                color = contentColor,
                strokeWidth = 2.5.dp,
            )
        } else {
            // The arc fills to progress clamped to 1 and turns fully opaque once progress reaches
            // 1.
            CircularProgressIndicator(
                progress = { state.progress.coerceIn(0f, 1f) },
                modifier = Modifier.padding(8.dp),
                color = contentColor.copy(alpha = if (state.progress >= 1f) 1f else 0.6f),
                strokeWidth = 2.5.dp,
            )
        }
    }
}
