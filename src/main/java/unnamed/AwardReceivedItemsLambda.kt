/*
 * Draws one received-award card in the grid for a given index. The card stacks the award artwork,
 * the award name, and a row with the giving user's avatar and name. The click behaviour depends on
 * AwardReceivedState.targetUserName, which is read at tap time rather than at composition.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.LazyPagingItems
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.base.router.Router

class AwardReceivedItemsLambda(
    val receivedPager: LazyPagingItems<ReceivedAward>,
    val state: AwardReceivedState
) {

    @Composable
    inline operator fun invoke(s: LazyGridItemScope, index: Int) {

        // Indexing the pager also signals Paging which item is in use. The !! requires that the
        // item at this index is already loaded and non-null.
        val item = receivedPager[index]!!

        Card(
            {
                // Opens the sender's profile only when no target user is set
                if (!state.targetUserName.isNullOrEmpty()) return@Card
                Router.toUser(item.user.id)
            },
            shape = RoundedCornerShape(12.dp),
            colors = CardDefaults.cardColors(colorResource(R.color.content_bg))
        ) {
            // Provides 16dp of top space above the artwork.
            Spacer(Modifier.height(16.dp))
            val lottie = item.award.lottie
            // takeIf turns an empty preview into null so it counts as missing. For example, with
            // preview "" the lottie URL is passed and previewUrl receives "". With a non-empty
            // preview, lottieUrl is null.
            val preview = item.award.preview?.takeIf { it.isNotEmpty() }
            // The lottie animation is only used when there is no preview image
            LottieElseImage(lottieUrl = if (preview == null) lottie else null, previewUrl = item.award.preview ?: "", modifier = Modifier.size(48.dp).align(Alignment.CenterHorizontally))
            // The award name is centered and limited to one line, with an ellipsis when it is too
            // long.
            Text(
                text = item.award.name,
                modifier = Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .align(Alignment.CenterHorizontally),
                color = colorResource(R.color.gray_02),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            // The 12dp bottom padding on this row is the card's bottom margin.
            Row(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 12.dp).align(Alignment.CenterHorizontally),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The avatar is a 16dp cropped circle. A flat placeholder color shows until the
                // image loads, and the content description is built from the user's name.
                AsyncImage(
                    item.user.coverUrl(),
                    "User ${item.user.name()}",
                    Modifier.size(16.dp).clip(CircleShape),
                    ColorPainter(colorResource(R.color.common_placeholder_color)),
                    contentScale = ContentScale.Crop
                )
                // The name is centered vertically against the avatar, with 2dp of space on each
                // side.
                Text(
                    text = item.user.name(),
                    modifier = Modifier.padding(horizontal = 2.dp).align(Alignment.CenterVertically),
                    color = colorResource(R.color.gray_03),
                    fontSize = 12.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
