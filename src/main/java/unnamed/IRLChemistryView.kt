/*
 * Draws a horizontal row with an optional region label, an MBTI text and, when a chemistry
 * percentage is given, a circular progress badge with an icon, followed by the percentage and its
 * label. The percentage is read on a 0–100 scale and drives both the arc sweep and the displayed
 * whole number. Colors come from the caller's list or fall back to two resource colors. The first
 * and last colors tint the icon gradient, and the last color tints both texts. The icon vector is
 * rebuilt only when that color list changes.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.compose.runtime.remember
import pdb.app.base.R
import pdb.app.wording.R as WordingR

/**
 * A null mbti renders as empty text, so the MBTI Text is laid out even when region and chemistry
 * are both absent.
 */
@Composable
fun IRLChemistry(
    modifier: Modifier = Modifier,
    mbti: String?,
    region: String?,
    chemistryValue: Double?,
    colors: List<Color>? = null
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // When region is null its Text is left out entirely, so the 8dp spacing only falls between
        // the items that are present.
        region?.let {
            Text(
                modifier = Modifier.align(Alignment.CenterVertically),
                text = it,
                style = TextStyle(
                    fontSize = 32.sp,
                    lineHeight = 44.8.sp,
                    fontWeight = FontWeight(600),
                    color = Color(0xFFFFFFFF),
                    textAlign = TextAlign.Center,
                ),
            )
        }

        Text(
            modifier = Modifier.align(Alignment.CenterVertically),
            text = mbti ?: "",
            style = TextStyle(
                fontSize = 32.sp,
                lineHeight = 44.8.sp,
                fontWeight = FontWeight(600),
                color = Color.White,
                textAlign = TextAlign.Center,
            ),
        )

        // The badge and the percentage column appear only when chemistryValue is non-null; inside
        // this block, it is that percentage.
        chemistryValue?.let {
            // Stroke widths in a draw scope are given in pixels, so 2.dp is converted with the
            // current density; at density 3, for example, this is 6 px.
            val borderWidth = with(LocalDensity.current) { 2.dp.toPx() }

            // A caller-supplied list must be non-empty, because first() and last() below throw on
            // an empty list; a one-color list gives a flat fill, since first and last are then the
            // same color.
            val innerColors = colors ?: listOf(
                colorResource(
                    id = R.color.viva_bright_pink
                ),
                colorResource(
                    id = R.color.solid_viva_brightyellow
                )
            )

            // Keyed on the color list, so recompositions reuse the built vector until the colors
            // change.
            val vector = remember(innerColors) {
                ImageVector.Builder(
                    name = "Icon frame",
                    defaultWidth = 32.dp,
                    defaultHeight = 33.dp,
                    viewportWidth = 32f,
                    viewportHeight = 33f
                ).apply {
                    // The icon gradient uses only the first and last colors along a diagonal of
                    // the viewport, while the circle and arc brushes below spread every color in
                    // the list.
                    path(
                        fill = Brush.linearGradient(
                            colorStops = *arrayOf(
                                0.0f to innerColors.first(),
                                1.0f to innerColors.last()
                            ),
                            start = Offset(4.625f, 6.63867f),
                            end = Offset(30.2486f, 22.9517f)
                        ),
                        fillAlpha = 1.0f,
                        stroke = null,
                        strokeAlpha = 1.0f,
                        strokeLineWidth = 0.0f,
                        strokeLineCap = StrokeCap.Butt,
                        strokeLineJoin = StrokeJoin.Miter,
                        strokeLineMiter = 4.0f,
                        pathFillType = PathFillType.NonZero
                    ) {
                        moveTo(25.4338f, 18.0194f)
                        lineTo(17.8913f, 25.5619f)
                        curveTo(16.8499f, 26.6033f, 15.1615f, 26.6033f, 14.1201f, 25.5619f)
                        lineTo(6.5776f, 18.0194f)
                        curveTo(3.9741f, 15.4159f, 3.9741f, 11.1948f, 6.5776f, 8.5913f)
                        curveTo(9.1811f, 5.9878f, 13.4022f, 5.9878f, 16.0057f, 8.5913f)
                        curveTo(18.6092f, 5.9878f, 22.8303f, 5.9878f, 25.4338f, 8.5913f)
                        curveTo(28.0373f, 11.1948f, 28.0373f, 15.4159f, 25.4338f, 18.0194f)
                        close()
                    }
                }.build()
            }

            // The ring is painted behind the box's content, and the 16dp icon sits centered inside
            // the 32dp box.
            Box(
                modifier = Modifier
                    .size(32.dp)
                    .align(Alignment.CenterVertically)
                    .drawBehind {
                        // A full circle at 20% alpha is the track under the progress arc. The arc
                        // sweeps 360 * value / 100 degrees clockwise from the top, so 75.0 gives
                        // 270 degrees and ends at the left.
                        drawCircle(
                            brush = Brush.linearGradient(
                                colors = innerColors,
                            ),
                            alpha = 0.2f,
                            style = Stroke(
                                width = borderWidth
                            )
                        )

                        // Progress ring starting at the top, swept in proportion to the percentage
                        drawArc(
                            brush = Brush.linearGradient(
                                colors = innerColors
                            ),
                            startAngle = -90.0f,
                            sweepAngle = (360 * (it / 100)).toFloat(),
                            useCenter = false,
                            style = Stroke(
                                width = borderWidth,
                                cap = StrokeCap.Round,
                                join = StrokeJoin.Round,
                            )
                        )
                    },
                contentAlignment = Alignment.TopStart,
            ) {
                Image(
                    imageVector = vector,
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.Center)
                )
            }

            // Weight makes this column take the row width left over after the texts and the badge.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // toInt truncates, so 87.9 shows as 87%.
                Text(
                    text = "${it.toInt()}%",
                    style = TextStyle(
                        fontSize = 20.sp,
                        lineHeight = 28.sp,
                        fontWeight = FontWeight(600),
                        color = innerColors.last(),
                        letterSpacing = 0.4.sp,
                    ),
                )

                // The label is uppercased at runtime, so the casing of the resource text has no
                // effect on what is shown.
                Text(
                    text = stringResource(
                        id = WordingR.string.default_compatibility_label
                    ).uppercase(),
                    style = TextStyle(
                        fontSize = 10.sp,
                        lineHeight = 14.sp,
                        fontWeight = FontWeight(400),
                        color = innerColors.last(),
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.2.sp,
                    )
                )
            }
        }
    }
}
