package pdb.app.compose

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TileMode

/**
 * A linear gradient brush through colors from start to end (Offset.Infinite reaches the far
 * edge of the drawn area).
 */
@Suppress("FunctionName")
fun LinearGradient(
    colors: List<Color>,
    start: Offset = Offset.Zero,
    end: Offset = Offset.Infinite,
    tileMode: TileMode = TileMode.Clamp,
): Brush = Brush.linearGradient(colors = colors, start = start, end = end, tileMode = tileMode)
