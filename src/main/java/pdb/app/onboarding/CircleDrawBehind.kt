package pdb.app.onboarding

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope

/**
 * Used as a draw-behind lambda. The default radius is half the smaller side.
 */
class CircleDrawBehind(private val color: Color): (DrawScope) -> Unit {
    /**
     * Fills a circle centered in the drawing area with [color].
     */
    override fun invoke(drawScope: DrawScope) = drawScope.drawCircle(color = color)
}
