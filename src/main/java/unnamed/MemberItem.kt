package unnamed

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.im.api.models.GroupMember2

/** A row of a member list that wraps one listed member (a group member or a banned user). */
data class MemberItem(val member: Any)

/**
 * One member of a group as a list row: avatar, name and type, and a check mark when [selected]
 * (null: the list picks one member, no check mark).
 */
@Composable
fun MemberItem(selected: Boolean?, member: Any, modifier: Modifier = Modifier) {
    val shown = (member as? MemberItem)?.member ?: member
    val info = shown as? GroupMember2
    Row(modifier.padding(horizontal = 16.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
        AsyncImage(model = info?.cover, contentDescription = info?.name, modifier = Modifier.size(44.dp).clip(CircleShape))
        Spacer(Modifier.width(12.dp))
        Text(info?.name ?: shown.toString(), fontSize = 15.sp, modifier = Modifier.weight(1f))
        info?.mbti?.takeIf { it.isNotEmpty() }?.let { Text(it, fontSize = 12.sp, color = Color.Gray) }
        if (selected == true) Text("  ✓", color = Color(0xFF2ECC71))
    }
}
