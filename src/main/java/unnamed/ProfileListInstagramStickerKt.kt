/*
 * Draws a fixed-width card from a ProfileListStickerState: a grid of cover images, each with its
 * mbti label laid over the bottom, then the name, the subtitle and a footer with the logo and a
 * fixed caption. The state is only read and nothing is kept between compositions. All content sits
 * in one Column on a rounded background of black at 60% alpha. Covers are placed two to a row, and
 * every image loads through Coil's AsyncImage with crossfade turned off, so each image appears
 * without a fade.
 */
package unnamed

import coil.compose.AsyncImage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.profilebase.shareV2.ProfileListStickerState

@Composable
internal fun ProfileListInstagramSticker(
    state: ProfileListStickerState,
) {
    // Width and tile sizes fit exactly: 250dp minus 16dp padding on each side leaves 218dp, which
    // is two 105dp tiles plus the 8dp row spacing.
    Column(
        modifier = Modifier
            .width(250.dp)
            .background(
                Color.Black.copy(alpha = 0.6f),
                RoundedCornerShape(16.dp)
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // chunked(2) groups covers in pairs, so five covers give rows of 2, 2 and 1, and the last
        // row is left-aligned. Only rows after the first get the 8dp top gap. An empty list draws
        // no rows, and the name's 32dp top padding still applies.
        state.covers.chunked(2).forEachIndexed { index, covers ->
            Row(
                modifier = Modifier.padding(top = if (index > 0) 8.dp else 0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                covers.forEach { cover ->
                    Box(
                        modifier = Modifier.size(105.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // The image is clipped to 8dp corners, and the placeholder drawable shows
                        // until the model loads.
                        AsyncImage(
                            model = cover.imageModel,
                            contentDescription = "",
                            contentScale = ContentScale.Crop,
                            placeholder = painterResource(R.drawable.img_default_profile),
                            modifier = Modifier
                                .size(105.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            requestBuilder = {
                                crossfade(false)
                            }
                        )
                        // Declared after the image inside the Box, so it draws on top of it. The
                        // gradient runs from transparent to 40% black so white text stays
                        // readable. Its bottom corners match the image's 8dp clip. Because padding
                        // comes after background in the modifier chain, the gradient also covers
                        // the padded area. The label keeps at least 32dp of height at the tile's
                        // bottom.
                        Text(
                            text = cover.mbti,
                            modifier = Modifier
                                .fillMaxWidth()
                                .heightIn(min = 32.dp)
                                .background(
                                    brush = Brush.verticalGradient(
                                        listOf(
                                            Color.Transparent,
                                            Color.Black.copy(alpha = 0.4f),
                                        )
                                    ),
                                    shape = RoundedCornerShape(
                                        topStart = 0.dp,
                                        topEnd = 0.dp,
                                        bottomStart = 8.dp,
                                        bottomEnd = 8.dp
                                    )
                                )
                                .align(Alignment.BottomStart)
                                .padding(8.dp),
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 18.sp,
                                fontWeight = FontWeight(700),
                            )
                        )
                    }
                }
            }
        }
        Text(
            text = state.name,
            modifier = Modifier
                .padding(top = 32.dp),
            style = TextStyle(
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight(700),
            )
        )
        // The alpha modifier fades the whole subtitle to 70%, on top of its white text colour.
        Text(
            text = state.subtitle,
            modifier = Modifier
                .padding(top = 4.dp)
                .alpha(0.7f),
            style = TextStyle(
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight(700),
            )
        )
        // The footer places the 24dp logo and the caption side by side with an 8dp gap.
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            AsyncImage(
                model = R.drawable.img_logo,
                contentDescription = "",
                contentScale = ContentScale.Fit,
                modifier = Modifier.size(24.dp),
                requestBuilder = {
                    crossfade(false)
                }
            )
            // The caption is centred vertically against the 24dp logo, so the smaller 12sp text
            // lines up with the icon's middle.
            Text(
                text = "Pdb App",
                modifier = Modifier.align(Alignment.CenterVertically),
                style = TextStyle(
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight(700),
                )
            )
        }
    }
}
