/*
 * Draws the coin challenge block inside a lazy list item: a section heading followed by a tappable
 * card that shows the challenge title, description and image. All of its data comes from the
 * state's optional challenge, which is read once at the top. Tapping the card hands the
 * challenge's jump link to the router. Nothing is drawn when the state carries no challenge.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.wording.R as WordingR

@Composable
fun LazyItemScope.ChallengeItem(
    state: CoinsEngageState,
) {
    // A null challenge returns before any composable is emitted, so the heading never appears
    // without a card beneath it.
    val challenge = state.info.challenge ?: return

    Text(
        text = stringResource(id = WordingR.string.coin_challenges_title),
        modifier = Modifier
            .padding(start = 16.dp, top = 20.dp, end = 16.dp),
        color = colorResource(id = R.color.gray_01),
        fontSize = 20.sp,
        fontWeight = FontWeight.SemiBold
    )
    // Modifier order matters here: the outer padding spaces the card from its neighbours, the
    // tinted fill and the border are drawn inside that gap, and the final 16dp padding insets the
    // content from the border.
    Row(
        modifier = Modifier
            .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp)
            .background(
                colorResource(id = R.color.premium_main).copy(alpha = 0.1f),
                shape = RoundedCornerShape(8.dp)
            )
            .border(
                1.dp,
                colorResource(id = R.color.premium_main),
                shape = RoundedCornerShape(8.dp)
            )
            .padding(16.dp)

            .clickableWithAction {
                // The challenge captured above is used, so the link is the one from the
                // composition that built this card.
                Router.tryRoute(challenge.jumpLink, false, true)
            },
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f gives the text column whatever width remains after the 48dp image and the 16dp
        // gap, so long text wraps instead of pushing the image out.
        Column(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = challenge.title,
                style = TextStyle(
                    color = colorResource(id = R.color.premium_main),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(600),
                    letterSpacing = 0.42.sp,
                    lineHeight = 19.6.sp
                )
            )
            Text(
                text = challenge.description,
                style = TextStyle(
                    color = colorResource(id = R.color.gray_01).copy(alpha = 0.95f),
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.24.sp,
                    lineHeight = 16.8.sp
                )
            )
        }
        // Like the text column, the image overrides the row's top alignment with its own vertical
        // centring.
        AsyncImage(
            model = challenge.image.picURL,
            contentDescription = "",
            modifier = Modifier
                .size(48.dp)
                .align(Alignment.CenterVertically),
            contentScale = ContentScale.Inside
        )
    }
}
