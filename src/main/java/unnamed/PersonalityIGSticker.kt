/*
 * Draws a fixed-width, semi-transparent black sticker card from a PersonalityIGStickerState. The
 * state's covers are laid out two per row, each as a square cropped image above its mbti label.
 * The state's name follows in large bold text, then a footer row pairs a logo drawable with a
 * fixed label. All text is white so it reads against the dark background, and every image loads
 * through AsyncImage with crossfade turned off.
 */
package unnamed

import coil.compose.AsyncImage

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.profilebase.shareV2.CoverName
import pdb.app.profilebase.shareV2.PersonalityIGStickerState

@Composable
fun PersonalityIGSticker(state: PersonalityIGStickerState) {
    // Only the card background uses this shape; the cover images clip to their own 8dp corners.
    val shape = RoundedCornerShape(16.dp)

    // Width 250dp minus 16dp padding on each side leaves 218dp for content. That is exactly two
    // 105dp cover columns plus their 8dp gap (105 + 8 + 105 = 218).
    Column(
        modifier = Modifier
            .width(250.dp)
            .background(
                color = Color.Black.copy(alpha = 0.6f),
                shape = shape
            )
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // chunked(2) groups the covers into rows, so five covers give rows of 2, 2 and 1, and the
        // lone last cover sits at the left. With no covers, no rows are drawn, and the name still
        // keeps its 32dp top padding.
        val covers = state.covers.chunked(2)
        // Only rows after the first get 16dp of top spacing, so the first row starts right at the
        // card's inner padding.
        covers.forEachIndexed { index, coverPair ->
            Row(
                modifier = Modifier.padding(top = if (0 < index) 16.dp else 0.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                coverPair.forEach { coverName ->
                    Column(
                        modifier = Modifier.width(105.dp),
                        verticalArrangement = Arrangement.spacedBy(4.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // The default profile drawable is shown while the image loads, and Crop
                        // fills the 105dp square by trimming whichever side overflows.
                        AsyncImage(
                            model = coverName.imageModel,
                            contentDescription = "",
                            modifier = Modifier
                                .size(105.dp)
                                .clip(RoundedCornerShape(8.dp)),
                            placeholder = painterResource(id = R.drawable.img_default_profile),
                            contentScale = ContentScale.Crop,
                            requestBuilder = {
                                crossfade(false)
                            }
                        )
                        // fillMaxWidth keeps the label inside the 105dp column, so a long label
                        // wraps instead of widening the row.
                        Text(
                            text = coverName.mbti,
                            modifier = Modifier.fillMaxWidth(),
                            style = TextStyle(
                                color = Color.White,
                                fontSize = 14.sp,
                                fontWeight = FontWeight.Bold
                            )
                        )
                    }
                }
            }
        }
        // The 32dp top padding separates the name from the cover grid above it.
        Text(
            text = state.name,
            modifier = Modifier.padding(top = 32.dp),
            style = TextStyle(
                color = Color.White,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold
            )
        )
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            AsyncImage(
                model = R.drawable.img_logo,
                contentDescription = "",
                modifier = Modifier.size(24.dp),
                contentScale = ContentScale.Fit,
                requestBuilder = {
                    crossfade(false)
                }
            )
            // This label is centred vertically against the 24dp logo, because the row itself
            // aligns its children to the top.
            Text(
                text = "Acme Studio",
                modifier = Modifier.align(Alignment.CenterVertically),
                style = TextStyle(
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
            )
        }
    }
}
