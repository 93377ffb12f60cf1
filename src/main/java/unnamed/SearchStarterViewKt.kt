/*
 * Draws planet cards for a search starter screen. PlanetView stacks a circular emoji avatar, with
 * an optional compatibility badge on top of it, above the personality label and an optional
 * single-line archetype label. PlantsRow lays out a list of planets side by side in equal-width
 * slots and passes the same click callback to each card. The styling depends on the string value
 * of planet.highlighted: "me", "high" or anything else.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.personality.api.Planet

/**
 * The only input is the Planet. Nullable fields are skipped (compatibilityV2, archType) or shown
 * as empty (emoji), so a planet that has only a personality still renders as a circle and a label.
 * If onClick is null, a tap still goes to appClickable, but the safe call does nothing.
 */
@Composable
fun PlanetView(modifier: Modifier = Modifier, planet: Planet, onClick: ((Planet) -> Unit)? = null) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp), modifier = modifier, horizontalAlignment = Alignment.Start) {
        // The outer Box exists so the badge can be aligned to its bottom edge over the circle. The
        // badge sits inside the same clickable area as the avatar.
        Box(modifier = Modifier.appClickable { onClick?.invoke(planet) }) {
            // Modifier order matters here. The 2dp padding comes before aspectRatio and border, so
            // the 1dp ring is drawn 2dp inside the slot and stays square, and therefore circular.
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(2.dp)
                    .aspectRatio(1f)
                    .border(
                        1.dp, when (planet.highlighted) {
                            "me" -> {
                                // Border for "me" is a gray_02 to gray_03 gradient.
                                Brush.horizontalGradient(
                                    listOf(
                                        colorResource(R.color.gray_02),
                                        colorResource(R.color.gray_03)
                                    )
                                )
                            }

                            "high" -> {
                                // Border for "high" is a purple_03 to bubble gradient, the same
                                // colors as the default badge.
                                Brush.horizontalGradient(
                                    listOf(
                                        colorResource(R.color.purple_03),
                                        colorResource(R.color.bubble)
                                    )
                                )
                            }

                            else -> {
                                // Any other highlighted value, including null, gets a gradient
                                // made of two Color.Unspecified stops instead of a themed ring.
                                Brush.verticalGradient(listOf(Color.Unspecified, Color.Unspecified))
                            }
                        }, shape = CircleShape
                    )
            ) {
                // The 4dp padding comes before background, which leaves a 4dp gap between the ring
                // and the bg_03 filled disc.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(4.dp)
                        .background(colorResource(R.color.bg_03), shape = CircleShape)
                ) {
                    // If emoji is null, the template yields an empty string, so the disc is drawn
                    // with no glyph.
                    Text(
                        "${planet.emoji ?: ""}",
                        modifier = Modifier.align(Alignment.Center),
                        style = TextStyle(
                            fontSize = 28.sp,
                            lineHeight = 39.2.sp,
                            fontWeight = FontWeight(600),
                            color = colorResource(id = R.color.gray_02),
                            textAlign = TextAlign.Center,
                        )
                    )
                }
            }

            // Compatibility badge at the bottom of the planet circle
            planet.compatibilityV2?.let {

                // Because background is applied before padding, the pill color fills the 2.5dp by
                // 3dp padding around the text. BottomCenter makes the pill overlap the lower edge
                // of the circle.
                Text(
                    "$it", modifier = Modifier
                        .background(
                            when (planet.highlighted) {
                                "me" -> {
                                    // For "me", both gradient stops are gray_02, which gives a
                                    // solid pill. The text color then switches to content_bg for
                                    // contrast; otherwise the text is white.
                                    Brush.horizontalGradient(
                                        listOf(
                                            colorResource(R.color.gray_02),
                                            colorResource(R.color.gray_02)
                                        )
                                    )
                                }

                                else -> {
                                    Brush.horizontalGradient(
                                        listOf(
                                            colorResource(R.color.purple_03),
                                            colorResource(R.color.bubble)
                                        )
                                    )

                                }
                            }, shape = CircleShape
                        )
                        .padding(vertical = 2.5.dp, horizontal = 3.dp)
                        .align(Alignment.BottomCenter),
                    style = TextStyle(
                        fontSize = 8.sp,
                        lineHeight = 11.2.sp,
                        fontWeight = FontWeight(600),
                        color = if (planet.highlighted == "me") colorResource(R.color.content_bg) else Color.White,
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.24.sp,
                    )
                )
            }
        }
        // The personality label is always shown. It is centered under the avatar even though the
        // Column aligns its children to the start.
        Text(
            planet.personality,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            style = TextStyle(
                fontSize = 14.sp,
                lineHeight = 19.6.sp,
                fontWeight = FontWeight(600),
                color = colorResource(id = R.color.gray_02),
                textAlign = TextAlign.Center,
                letterSpacing = 0.42.sp,
            )
        )

        // The archetype line is only shown when archType is non-null.
        planet.archType?.let {
            // maxLines = 1 and softWrap = false keep the line on one row. basicMarquee scrolls a
            // label that is too long instead of letting it push the card taller.
            Text(
                "$it",
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .basicMarquee(),
                maxLines = 1,
                softWrap = false,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 16.8.sp,
                    fontWeight = FontWeight(400),
                    color = colorResource(id = R.color.gray_02).copy(alpha = 0.7f),
                    textAlign = TextAlign.Center,
                    letterSpacing = 0.24.sp,
                )
            )
        }
    }

}

/**
 * An empty list gives an empty Row that still takes its 16dp bottom, start and end padding.
 */
@Composable
fun PlantsRow(plants: List<Planet>, onClick: ((Planet) -> Unit)?) {
    Row(
        modifier = Modifier.padding(bottom = 16.dp, start = 16.dp, end = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(13.dp), verticalAlignment = Alignment.Top
    ) {
        plants.forEach {
            // weight(1f) splits the row evenly. For example, with three planets there are two 13dp
            // gaps, so 26dp is subtracted and each card gets a third of the remaining width.
            PlanetView(modifier = Modifier.weight(1f), planet = it, onClick = onClick)
        }
    }

}
