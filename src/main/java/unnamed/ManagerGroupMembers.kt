/*
 * Draws the group-member picker as stateless UI: the caller owns the selection, the list and its
 * load state, and learns of user actions only through callbacks. The only state kept here is the
 * search text. Typing reports the whole query, a tap on a list row reports that member, a tap on a
 * picked avatar asks to remove it, and scrolling near the end asks for more. Whether a row shows
 * as checked depends only on selectedIds.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.im.api.models.GroupMember
import pdb.app.im.api.models.GroupMember2
import pdb.app.repo.user.User

/**
 * Picks members of a group: a title bar (close, title, the right action), a search field, the
 * members picked so far and the list to pick from. Reaching the end of the list asks for more;
 * its load state shows as loading, an empty list or a tap-to-retry error.
 */
@Composable
fun ManagerGroupMembers(
    title: String,
    rightActionText: String,
    enableAction: Boolean,
    selectedMembers: List<GroupMember2>,
    listItems: List<Any>,
    selectedIds: Set<String>,
    loadState: LoadState,
    isShowCheckUI: Boolean,
    onRequestSelected: (GroupMember2) -> Unit,
    onRequestRemoveSelected: (GroupMember2) -> Unit,
    onRequestQuery: (String) -> Unit,
    onRequestSubmit: () -> Unit,
    onRequestFinish: () -> Unit,
    onRequestLoadMore: () -> Unit,
    onErrorClick: () -> Unit,
) {
    // Stacks the title bar, search field, picked-member row (only when not empty) and the list.
    // The list fills whatever height remains.
    Column(Modifier.fillMaxSize().background(Color.White)) {
        Row(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("✕", fontSize = 18.sp, modifier = Modifier.clickable(onClick = onRequestFinish).padding(4.dp))
            Text(title, fontSize = 17.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.weight(1f).padding(horizontal = 12.dp))
            // The action is tappable only when enableAction is true. Otherwise it is drawn gray
            // and taps are ignored.
            Text(
                rightActionText,
                color = if (enableAction) Color(0xFF2ECC71) else Color.Gray,
                modifier = Modifier.clickable(enabled = enableAction, onClick = onRequestSubmit).padding(4.dp),
            )
        }
        // The field's text lives here, survives recomposition and is never reset by the caller.
        // Every edit, including clearing to "", calls onRequestQuery with the full text, with no
        // delay or batching.
        var query by remember { mutableStateOf("") }
        BasicTextField(
            value = query,
            onValueChange = {
                query = it
                onRequestQuery(it)
            },
            singleLine = true,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .clip(CircleShape)
                .background(Color(0x11000000))
                .padding(horizontal = 16.dp, vertical = 10.dp),
        )
        // When nothing is picked, the row is not composed at all, so the list gains its height.
        if (selectedMembers.isNotEmpty()) {
            LazyRow(
                Modifier.fillMaxWidth().padding(vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Chips are keyed by id, so removing one keeps the others' identity. Two picked
                // members with the same id would make LazyRow throw on the duplicate key.
                items(selectedMembers, key = { it.id }) { member ->
                    AsyncImage(
                        model = member.cover,
                        contentDescription = member.name,
                        modifier = Modifier.size(40.dp).clip(CircleShape).clickable { onRequestRemoveSelected(member) },
                    )
                }
            }
        }
        // weight(1f) gives this Box the height left after the bars. The Box lets the load-state
        // view sit centered over the list.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            val listState = rememberLazyListState()
            LazyColumn(state = listState, modifier = Modifier.fillMaxSize()) {
                // Rows are keyed by position. An item that is neither a GroupMember2 nor a
                // MemberItem wrapping a User draws no row, yet still counts in listItems.size for
                // the load-more threshold.
                items(listItems) { item ->
                    // The unban list's rows wrap the banned user alone: picked, they stand as a member holding that user.
                    // The Add list's rows are the user's chats (ChannelMember).
                    val member = item as? GroupMember2 ?: ((item as? MemberItem)?.member as? User)?.let { GroupMember(false, "", it) } ?: return@items
                    // A tap only reports the member. Adding or removing it from the selection is
                    // up to the caller.
                    Row(
                        Modifier.fillMaxWidth().clickable { onRequestSelected(member) }.padding(horizontal = 16.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AsyncImage(model = member.cover, contentDescription = member.name, modifier = Modifier.size(44.dp).clip(CircleShape))
                        Spacer(Modifier.width(12.dp))
                        Column(Modifier.weight(1f)) {
                            Text(member.name, fontSize = 15.sp)
                            // When mbti is empty the second line is left out, so the name stands
                            // alone.
                            if (member.mbti.isNotEmpty()) Text(member.mbti, fontSize = 12.sp, color = Color.Gray)
                        }
                        if (isShowCheckUI) {
                            // Checked state comes from selectedIds, not selectedMembers, so the
                            // caller must keep the two in step.
                            val checked = member.id in selectedIds
                            Box(
                                Modifier.size(22.dp).clip(CircleShape)
                                    .background(if (checked) Color(0xFF2ECC71) else Color(0x22000000)),
                                contentAlignment = Alignment.Center,
                            ) { if (checked) Text("✓", color = Color.White, fontSize = 13.sp) }
                        }
                    }
                }
            }
            // Restarts whenever the item count changes, so the threshold size - 3 is recomputed.
            // With 20 items, a last visible index of 17 triggers onRequestLoadMore. snapshotFlow
            // emits only when the index changes, but each new index at or past the threshold calls
            // again, so the caller must ignore requests while a load is running. With an empty
            // list no row is visible, the index is null, and nothing is requested.
            LaunchedEffect(listState, listItems.size) {
                snapshotFlow { listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index }
                    .collect { last -> if (last != null && last >= listItems.size - 3) onRequestLoadMore() }
            }
            // A list that ended with nothing in it shows the empty view.
            PagingWidgets.loadState(
                modifier = Modifier.align(Alignment.Center),
                state = if (loadState == LoadState.NO_MORE && listItems.isEmpty()) LoadState.EMPTY else loadState,
                onErrorClick = onErrorClick,
            )
        }
    }
}
