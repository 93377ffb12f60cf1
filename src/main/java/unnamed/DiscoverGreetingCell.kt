/*
 * Lays out a greeting card made of two rows. The top row has a greeting, a profile name, and a
 * 100dp rounded cover image. The bottom row has small avatar thumbnails and an optional link-style
 * label with an arrow. The parameters go straight into Compose widgets and no state is kept.
 * Images load asynchronously through Coil, and the same default drawable is shown while loading
 * and when loading fails.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

import pdb.app.base.R

/**
 * Builds the card from its parameters alone. A null or empty avatars list renders no thumbnails. A
 * null jumpText leaves out the spacer, the label and the arrow together.
 */
@Composable
internal fun DiscoverGreetingCell(
    modifier: Modifier,
    greetingText: String,
    profileNameProvider: () -> String,
    profileCover: Any,
    avatars: List<Any?>?,
    jumpText: String?,
) {
    Column(
        modifier = modifier,
    ) {
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) gives the text column whatever width is left after the 100dp image and
            // the 24dp gap. The 100dp minimum height matches the image, so short text still fills
            // the card's height.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .defaultMinSize(minHeight = 100.dp)
                    .align(Alignment.CenterVertically),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = greetingText,
                    style = TextStyle(
                        color = colorResource(id = R.color.gray_03),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp
                    )
                )

                // The lambda is invoked while this column is composed, so every recomposition
                // reads the name again. It should therefore be cheap and must not throw.
                val profileName = profileNameProvider.invoke()
                Text(
                    modifier = Modifier
                        .padding(top = 16.dp),
                    text = profileName,
                    style = TextStyle(
                        color = colorResource(id = R.color.gray_01),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.48.sp,
                        lineHeight = 22.4.sp
                    )
                )
            }

            // Crop scales the cover to fill the 100dp square and cuts off any overflow. The clip
            // then rounds the corners to 16dp.
            AsyncImage(
                model = profileCover,
                placeholder = painterResource(id = R.drawable.img_default_profile),
                error = painterResource(id = R.drawable.img_default_profile),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .size(100.dp)
                    .clip(RoundedCornerShape(16.dp)),
                contentScale = ContentScale.Crop,
                contentDescription = "",
            )
        }

        Row(
            modifier = Modifier
                .padding(top = 16.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each thumbnail takes 24dp plus 4dp of end padding, so n avatars use 28·n dp. For
            // example, five avatars take 140dp before the label.
            avatars?.forEach { avatar ->
                AsyncImage(
                    model = avatar,
                    placeholder = painterResource(id = R.drawable.ic_default_avatar_none),
                    error = painterResource(id = R.drawable.ic_default_avatar_none),
                    modifier = Modifier
                        .padding(end = 4.dp)
                        .size(24.dp)
                        .clip(RoundedCornerShape(4.dp))
                        .align(Alignment.CenterVertically),
                    contentScale = ContentScale.Crop,
                    contentDescription = "",
                )
            }

            // Everything inside this block exists only when jumpText is non-null. Inside it,
            // jumpText is smart-cast, so the Text below receives a non-null String.
            jumpText?.let {
                // The weighted spacer pushes the label to the row's right edge. Its 16dp minimum
                // keeps a gap after the avatars even when space is tight.
                Spacer(
                    modifier = Modifier
                        .weight(1f)
                        .defaultMinSize(minWidth = 16.dp)
                )

                // The padding is asymmetric: 12dp at the start, 8dp at the end, and 3.5dp above
                // and below the text and arrow.
                Row(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = 12.dp, top = 3.5.dp, end = 8.dp, bottom = 3.5.dp),
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    Text(
                        modifier = Modifier.align(Alignment.CenterVertically),
                        text = jumpText,
                        style = TextStyle(
                            color = colorResource(id = R.color.pbdgreen_04),
                            fontSize = 12.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.24.sp,
                            lineHeight = 16.8.sp,
                            textAlign = TextAlign.Right
                        )
                    )

                    // The arrow is tinted with the same colour resource as the text. spacedBy(2dp)
                    // plus this 2dp start padding leaves 4dp between the label and the arrow.
                    Image(
                        modifier = Modifier
                            .padding(start = 2.dp)
                            .align(Alignment.CenterVertically),
                        painter = painterResource(id = R.drawable.ic_arrow_24),
                        colorFilter = ColorFilter.tint(colorResource(id = R.color.pbdgreen_04)),
                        contentDescription = ""
                    )
                }
            }
        }
    }
}
