/*
 * Draws a circular border as a faint full gradient ring with a brighter, round-capped arc on top
 * whose length follows the relation's chemistry value.
 */
package pdb.app.chat.instant

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import pdb.app.repo.user.CompatibilityRelation

private class BorderGradientDrawLambda(
    private val colors: List<Color>,
    private val borderWidth: Float,
    private val relation: CompatibilityRelation,
) : (DrawScope) -> Unit {
    override fun invoke(drawBehind: DrawScope) {
        // Background track: the same gradient at 20% alpha over the full circle, drawn first so
        // the arc paints over it.
        drawBehind.drawCircle(
            brush = Brush.linearGradient(colors),
            alpha = 0.2f,
            style = Stroke(width = borderWidth),
        )

        val brush = Brush.linearGradient(colors)
        // For example, a value of 50 gives 360 × 0.5 = 180 degrees, and null gives 288 degrees;
        // the -90 start puts the arc's origin at the top of the circle.
        val chemistryValue = relation.chemistryValue
        // Arc length follows the chemistry percentage, 80 when unknown
        drawBehind.drawArc(
            brush = brush,
            startAngle = -90f,
            sweepAngle = (360 * ((chemistryValue ?: 80.0) / 100)).toFloat(),
            useCenter = false,
            style = Stroke(
                width = borderWidth,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
            ),
        )
    }
}
