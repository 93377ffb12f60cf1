/*
 * Draws one user card as a column. It has a square cropped photo, the name cut to one line, a type
 * line when mbti is set, and then a row with the like and chat controls. Tapping the card
 * elsewhere opens the user through onUserClick. The card holds no state of its own: whether the
 * user is liked and whether a chat is loading both come from the caller on each composition.
 */
package unnamed

import coil.compose.AsyncImage
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.repo.user.UserItem

/**
 * A user interested in the same profile: photo, name and type, a like button, and a chat button
 * that spins while the chat is starting ([loadState] LOADING, of either load state enum). A null
 * user draws nothing.
 */
@Composable
fun userInterestDetailItem(
    user: UserItem?,
    isLiked: Boolean,
    loadState: Any?,
    onRequestToChat: ((UserItem) -> Unit)? = null,
    onAvatarClick: ((UserItem) -> Unit)? = null,
    onLikeClick: (UserItem) -> Unit = {},
    onUserClick: (UserItem) -> Unit = {},
) {
    user ?: return
    // Compares by name, so any enum whose LOADING constant prints as LOADING turns on the spinner;
    // null or any other value shows the chat button.
    val loading = loadState?.toString() == "LOADING"
    // The chat button uses onRequestToChat and falls back to onAvatarClick; with neither set,
    // tapping it does nothing.
    val chat = onRequestToChat ?: onAvatarClick
    Column(
        modifier = Modifier.fillMaxWidth().clickable { onUserClick(user) },
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // A null cover url loads the bundled default avatar instead.
        AsyncImage(
            model = user.coverUrl() ?: R.drawable.ic_default_avatar,
            contentDescription = "",
            modifier = Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop,
        )
        // A null name shows as an empty line.
        Text(
            text = user.name().orEmpty(),
            color = colorResource(R.color.gray_01),
            fontSize = 14.sp,
            fontWeight = FontWeight(600),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        // When mbti is null there is no type line at all.
        user.mbti()?.let {
            Text(text = it, color = colorResource(R.color.gray_03), fontSize = 12.sp)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // Once liked, the heart turns green and stops taking taps, so onLikeClick fires only
            // from the unliked state and nothing here unlikes.
            Text(
                text = if (isLiked) "♥" else "♡",
                color = colorResource(if (isLiked) R.color.pbdgreen_04 else R.color.gray_03),
                fontSize = 18.sp,
                modifier = Modifier.clickable(enabled = !isLiked) { onLikeClick(user) },
            )
            // The spinner takes the chat button's place, so a second chat request can't be started
            // while one is loading.
            if (loading) {
                CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
            } else {
                Text(
                    text = "💬",
                    fontSize = 16.sp,
                    modifier = Modifier
                        .clip(CircleShape)
                        .background(colorResource(R.color.content_bg))
                        .clickable { chat?.invoke(user) }
                        .padding(4.dp),
                )
            }
        }
    }
}
