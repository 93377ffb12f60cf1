/*
 * Draws one row: a round icon, then a name and an optional info line that take the free width, and
 * at the end either a join pill or a close mark. The two buttons never show together, and each
 * only calls the lambda passed in.
 */
package pdb.app.chat.channels

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.wording.R

/**
 * A group chat offered in a chat list: its icon, a title, one line about the group, and a join
 * button while [showJoinButton]. The join button runs [onJoinClick].
 */
@Composable
fun GroupChannelListItem(
    groupName: String,
    channelInfo: String?,
    groupIcon: String?,
    onJoinClick: () -> Unit,
    onCloseClick: () -> Unit,
    showJoinButton: Boolean,
) {
    Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(model = groupIcon, contentDescription = groupName, modifier = Modifier.size(52.dp).clip(CircleShape))
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column all the width left after the icon and the button, so a
        // long name is cut short rather than pushing the button off the row.
        Column(Modifier.weight(1f)) {
            Text(groupName, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            // The info line is left out when it is null or empty, so the name then sits alone.
            if (!channelInfo.isNullOrEmpty()) {
                Text(channelInfo, fontSize = 13.sp, color = Color.Gray, maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        if (showJoinButton) {
            // Modifier order matters here: clip comes before background, so the colour is rounded,
            // and padding comes after clickable, so the whole pill, padding included, takes the
            // tap.
            Text(
                stringResource(R.string.instant_join),
                color = Color.White,
                fontSize = 13.sp,
                modifier = Modifier.clip(RoundedCornerShape(16.dp)).background(Color(0xFF2ECC71))
                    .clickable(onClick = onJoinClick).padding(horizontal = 12.dp, vertical = 6.dp),
            )
        } else {
            // Shown in place of the join button; this is the only place the row calls
            // onCloseClick.
            Text("✕", color = Color.Gray, modifier = Modifier.clickable(onClick = onCloseClick).padding(8.dp))
        }
    }
}
