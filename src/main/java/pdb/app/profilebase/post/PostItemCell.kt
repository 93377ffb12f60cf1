/*
 * Draws one post row from a PostItemState and hands every user action back to the caller through
 * the callbacks. The cell holds no state of its own. Whether the menu popup shows, and where,
 * depends only on the popupOffSet the caller passes in. The whole column listens for taps and long
 * presses, while the avatar, the "···" button, the quote row, the hot reply and the action texts
 * each have their own click handler.
 */
package pdb.app.profilebase.post

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import coil.compose.AsyncImage
import pdb.app.base.R
import unnamed.PopupState
import unnamed.PostItemState

/**
 * One post in a feed list (PostItemCP): author, title, content, first image, the hot reply and the
 * vote, comment, award and share actions. A long press reports where it happened; while
 * [popupOffSet] is set, [moreMenuView] shows there as a popup until [popupDismissRequest].
 */
@Composable
fun PostItemCell(
    feed: PostItemState,
    shareClick: () -> Unit,
    voteClick: () -> Unit,
    commentClick: () -> Unit,
    awardClick: () -> Unit,
    moreClick: () -> Any?,
    coverClick: () -> Unit,
    itemClick: () -> Unit,
    quoteClick: () -> Unit,
    hotPromptClick: () -> Unit,
    longPressPointOffset: (Offset) -> Unit,
    moreMenuView: @Composable () -> Unit,
    popupDismissRequest: () -> Unit,
    popupOffSet: PopupState?,
) {
    // Both grays are resolved once per composition and shared by most of the Text elements below.
    val gray1 = colorResource(R.color.gray_01)
    val gray3 = colorResource(R.color.gray_03)
    // The Box makes the popup a sibling drawn over the column, so its offset is measured from the
    // Box's top-left corner, which is also the column's.
    Box {
        Column(
            Modifier
                .fillMaxWidth()
                .background(feed.bgColor ?: colorResource(R.color.content_bg))
                .pointerInput(feed.id) {
                    // onLongPress receives the press position in the column's local pixels, which
                    // suits an offset passed back in through popupOffSet. onTap discards the
                    // position and only calls itemClick.
                    detectTapGestures(onLongPress = longPressPointOffset, onTap = { itemClick() })
                }
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A 32dp circular avatar, cropped to fill, that opens the author through
                // coverClick.
                AsyncImage(
                    model = feed.coverImageModel,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .clickable(onClick = coverClick),
                )
                // Weight 1f gives the name column all the width that is left, which keeps the
                // "···" button pinned to the right edge.
                Column(
                    Modifier
                        .weight(1f)
                        .padding(start = 8.dp)
                ) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(
                            feed.username.orEmpty(),
                            color = gray1,
                            fontSize = 14.sp,
                            fontWeight = FontWeight.SemiBold,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // The pro badge is drawn only when isPro is true, 4dp after the name.
                        if (feed.isPro) {
                            AsyncImage(
                                model = feed.proImgModel,
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(start = 4.dp)
                                    .size(16.dp),
                            )
                        }
                    }
                    // The description line is left out entirely when desc is null.
                    feed.desc?.let { Text(it, color = gray3, fontSize = 12.sp, maxLines = 1) }
                }
                // moreClick returns a value, but the tap handler ignores it.
                Text(
                    "···",
                    color = gray3,
                    fontSize = 16.sp,
                    modifier = Modifier
                        .clickable { moreClick() }
                        .padding(8.dp),
                )
            }
            // The title is drawn only when it is non-null.
            feed.title?.let {
                Text(it, color = gray1, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
            // The content is capped at 8 lines and ends with an ellipsis past that.
            Text(feed.content.toString(), color = gray1, fontSize = 15.sp, maxLines = 8, overflow = TextOverflow.Ellipsis)
            // Only the first image is shown, cropped to a 4:3 box across the full width. A null or
            // empty list shows no image.
            feed.images?.firstOrNull()?.let { image ->
                AsyncImage(
                    model = image,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(4f / 3f)
                        .clip(RoundedCornerShape(12.dp)),
                )
            }
            // The quoted-resource row appears only when referName is non-null, and a tap on it
            // calls quoteClick.
            if (feed.referName != null) {
                Row(
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .clickable(onClick = quoteClick)
                        .padding(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AsyncImage(
                        model = feed.referCoverModel,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clip(RoundedCornerShape(4.dp)),
                    )
                    Text(feed.referName, color = gray3, fontSize = 13.sp, modifier = Modifier.padding(start = 6.dp))
                }
            }
            // The hot reply box appears only when hotContent is non-null. Its text takes the
            // remaining width and wraps to at most 2 lines.
            if (feed.hotContent != null) {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(8.dp))
                        .background(colorResource(R.color.bg_02))
                        .clickable(onClick = hotPromptClick)
                        .padding(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AsyncImage(
                        model = feed.hotCoverImageModel,
                        contentDescription = null,
                        modifier = Modifier
                            .size(20.dp)
                            .clip(CircleShape),
                    )
                    // The orange label is optional and sits between the small avatar and the reply
                    // text.
                    feed.hotLabel?.let {
                        Text(it, color = colorResource(R.color.orange_04), fontSize = 11.sp, modifier = Modifier.padding(start = 6.dp))
                    }
                    Text(
                        feed.hotContent,
                        color = gray1,
                        fontSize = 13.sp,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier
                            .weight(1f)
                            .padding(start = 6.dp),
                    )
                }
            }
            // The action row spaces its items 20dp apart, and the weighted Spacer pushes the share
            // arrow to the far right.
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(20.dp)) {
                // The vote count turns green when isVoted is true and is gray otherwise.
                Text(
                    "▲ ${feed.voteCount}",
                    color = if (feed.isVoted) colorResource(R.color.pbdgreen_04) else gray3,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable(onClick = voteClick),
                )
                // The comment count uses the feed's own color when one is set and falls back to
                // gray.
                Text(
                    "💬 ${feed.commentCount}",
                    color = feed.commentCountColor ?: gray3,
                    fontSize = 13.sp,
                    modifier = Modifier.clickable(onClick = commentClick),
                )
                // The award entry is hidden only when awardCount is null. A count of zero still
                // shows as "🏅 0".
                feed.awardCount?.let {
                    Text("🏅 $it", color = gray3, fontSize = 13.sp, modifier = Modifier.clickable(onClick = awardClick))
                }
                // The weighted Spacer absorbs the free space in the row.
                Spacer(Modifier.weight(1f))
                Text("↗", color = gray3, fontSize = 15.sp, modifier = Modifier.clickable(onClick = shareClick))
            }
        }
        // The float offset is truncated to whole pixels, so an offset of (120.7, 45.2) places the
        // popup at (120, 45).
        if (popupOffSet != null) {
            Popup(
                offset = IntOffset(popupOffSet.offset.x.toInt(), popupOffSet.offset.y.toInt()),
                onDismissRequest = popupDismissRequest,
            ) {
                // The caller supplies the menu content. Dismissing the popup calls
                // popupDismissRequest, and the popup only goes away once the caller passes a null
                // popupOffSet.
                moreMenuView()
            }
        }
    }
}
