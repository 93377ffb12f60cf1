package pdb.app.chat.groups.mention

import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import pdb.app.im.api.models.GroupMember2
import unnamed.MemberItem

/** A member that can be mentioned; [selected] is null outside multi-select. */
@Composable
fun MemberRow(selected: Boolean?, member: GroupMember2, modifier: Modifier = Modifier, onClick: () -> Unit) {
    MemberItem(selected, member, modifier.clickable(onClick = onClick))
}
