package unnamed

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Offsets of the bottom button row of the onboarding steps.
 */
object ChannelOffsets {
    /**
     * The row moves up by [offset] when it is negative (a keyboard or panel below); it never moves
     * down.
     */
    fun bottomInset(offset: Dp): Dp = if (offset < 0.dp) offset else 0.dp
}
