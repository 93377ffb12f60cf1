/*
 * Draws a fixed-width share card from a ProfileInstagramStickerState: a square profile picture, a
 * large title, a dimmer subtitle, a localized share line and a brand row with logo and label.
 * Everything is stacked top to bottom in one Column over a translucent dark rounded background,
 * and all text is bold white. Only imageModel, title and subtitle come from the state; the
 * description string, logo and brand text are fixed.
 */
package pdb.app.profilebase.shareV2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.wording.R.string
import coil.compose.AsyncImage

/**
 * The composable reads the state's fields during composition and keeps no remembered values, so
 * what it shows depends only on the state passed in.
 */
@Composable
fun ProfileInstagramSticker(
    state: ProfileInstagramStickerState
) {
    // The background is applied before padding, so the 60% black fill covers the full 250dp while
    // children get 250 - 2×16 = 218dp of width; the square profile image is therefore 218dp by
    // 218dp.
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
        // Profile image
        AsyncImage(
            model = state.imageModel,
            contentDescription = "",
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(8.dp)),
            placeholder = painterResource(R.drawable.img_default_profile),
            requestBuilder = { crossfade(false) },
            contentScale = ContentScale.Crop
        )

        // Title
        Text(
            text = state.title,
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontWeight = FontWeight(700),
                fontSize = 32.sp
            ),
            modifier = Modifier.padding(top = 32.dp)
        )

        // Subtitle
        Text(
            text = state.subtitle,
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontWeight = FontWeight(700),
                fontSize = 18.sp
            ),
            modifier = Modifier
                .padding(top = 4.dp)
                .alpha(0.7f)
        )

        // Share description
        Text(
            text = stringResource(string.profile_ig_share_desc),
            style = TextStyle(
                color = Color(0xFFFFFFFF),
                fontWeight = FontWeight(700),
                fontSize = 12.sp
            ),
            modifier = Modifier
                .padding(top = 4.dp)
                .alpha(0.7f)
        )

        // App brand
        Row(
            modifier = Modifier.padding(top = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The logo is a drawable resource id passed to Coil as the model, drawn at 24dp with
            // Fit so the whole image stays inside that square.
            AsyncImage(
                model = R.drawable.img_logo,
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp),
                requestBuilder = { crossfade(false) },
                contentScale = ContentScale.Fit
            )
            // This per-child alignment overrides the Row's Top alignment for the label only,
            // centering it against the 24dp logo, which stays top-aligned; spacedBy puts 8dp
            // between them.
            Text(
                text = "Demo Studio",
                style = TextStyle(
                    color = Color(0xFFFFFFFF),
                    fontWeight = FontWeight(700),
                    fontSize = 12.sp
                ),
                modifier = Modifier.align(Alignment.CenterVertically)
            )
        }
    }
}
