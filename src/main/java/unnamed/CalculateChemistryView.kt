/*
 * Renders a titled block for choosing a profile: a circular cover image, a faded close icon and a
 * tappable circular slot that invites the user to pick a profile. The composable keeps no state of
 * its own. Its only output is the onRequestSelectProfile callback, which fires when the slot is
 * tapped. To show a choice, the parent must recompose it with a new selectText or coverUrl.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R as BaseR
import pdb.app.wording.R

@Composable
fun CalculateChemistry(title: String, coverUrl: String?, selectText: String?, onRequestSelectProfile: () -> Unit) {
    Column(
        modifier = Modifier.padding(bottom = 16.dp),
        verticalArrangement = Arrangement.spacedBy(48.dp),
    ) {
        Text(
            modifier = Modifier.padding(horizontal = 16.dp),
            text = title,
            style = TextStyle(
                color = colorResource(id = BaseR.color.gray_01),
                fontSize = 20.sp,
                lineHeight = 28.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.4f.sp
            ),
        )

        // The row is centered horizontally within the Column and lays out the cover, the icon and
        // the select slot with 8dp gaps.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            modifier = Modifier.align(Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
        ) {
            // Cropping into a 120dp circle lets an image of any aspect ratio fill the slot. If the
            // load fails, the default avatar is shown instead.
            AsyncImage(
                model = coverUrl,
                contentDescription = "Cover",
                modifier = Modifier
                    .size(120.dp)
                    .clip(CircleShape),
                error = painterResource(BaseR.drawable.ic_default_avatar),
                contentScale = ContentScale.Crop,
            )
            // This icon is decorative, with an empty content description. It is tinted gray_01 at
            // 20% alpha and centered vertically between the two 120dp circles.
            Image(
                painter = painterResource(BaseR.drawable.ic_action_close),
                contentDescription = "",
                contentScale = ContentScale.Fit,
                colorFilter = ColorFilter.tint(
                    colorResource(BaseR.color.gray_01).copy(alpha = 0.2f)
                ),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .size(24.dp)
            )

            // Modifier order matters here. Because clip comes before background and clickable, the
            // fill and the ripple are both circular. Because padding comes after clickable, the
            // whole 120dp circle responds to taps while the content is inset by 11dp.
            Row(
                modifier = Modifier
                    .size(120.dp)
                    .clip(CircleShape)
                    .background(colorResource(id = BaseR.color.bg_02).copy(alpha = 0.5f))
                    .clickable { onRequestSelectProfile() }
                    .padding(
                        all = 11.dp
                    ),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // weight(1f) gives the label all the width left after the arrow: 120 − 2×11
                // padding − 24 arrow = 74dp. The text is centered within that width.
                Text(
                    modifier = Modifier
                        .weight(1.0f)
                        .align(Alignment.CenterVertically),
                    text = (selectText ?: stringResource(id = R.string.chemistry_select_profile)).uppercase(),
                    style = TextStyle(
                        color = colorResource(id = BaseR.color.gray_01).copy(alpha = 0.9f),
                        fontSize = 12.sp,
                        lineHeight = 16.8.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        textAlign = TextAlign.Center
                    )
                )

                // This arrow is tinted at 80% alpha, sits after the label at the slot's right and
                // is centered vertically.
                Image(
                    painter = painterResource(BaseR.drawable.ic_arrow_16),
                    contentDescription = "",
                    contentScale = ContentScale.Fit,
                    colorFilter = ColorFilter.tint(
                        colorResource(BaseR.color.gray_01).copy(alpha = 0.8f)
                    ),
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .size(24.dp)
                )
            }
        }
    }
}
