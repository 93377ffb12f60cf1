/*
 * Renders a mention member picker inside a Compose host view: a title, an optional strip of
 * selected member avatars, a search bar, a load-state indicator and a scrolling member list. All
 * rendering reads one MentionState held in Compose snapshot state, so the host swaps in a new
 * state and the UI recomposes. User actions leave the view only through the four nullable
 * callbacks, and the view never changes selection or query itself, so the host must react and push
 * a new state. Multi mode decides whether the avatar strip appears and whether rows get a checked
 * flag.
 */
package pdb.app.chat.groups.mention

import android.content.Context
import android.util.AttributeSet
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R.color
import pdb.app.compose.WrapperComposeView
import pdb.app.im.api.models.GroupMember2
import pdb.app.wording.R.string
import unnamed.BottomSheetDecor
import pdb.app.chat.groups.mention.MemberRow
import unnamed.MentionMemberComposables
import unnamed.MentionState
import unnamed.PagingWidgets
import unnamed.SearchBar

class MentionMemberView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {

    /**
     * Backed by mutableStateOf, so each assignment of a new MentionState value makes Content
     * recompose.
     */
    var state: MentionState by mutableStateOf(MentionState())

    /**
     * Reads and writes the state in one call, so callers derive the next state from the current
     * value rather than from a copy they captured earlier.
     */
    fun updateState(action: (MentionState) -> MentionState) {
        state = action(state)
    }

    /**
     * Each callback is nullable and called with ?.invoke, so an unset handler makes the matching
     * gesture do nothing.
     */
    var onQueryChanged: ((String) -> Unit)? = null
    var onCancel: (() -> Unit)? = null
    var onRequestRemoveSelected: ((GroupMember2) -> Unit)? = null
    var onRequestSelected: ((GroupMember2) -> Unit)? = null

    @Composable
    override fun Content() {
        BottomSheetDecor(
            Modifier.fillMaxSize(),
            colorResource(color.content_bg),
            colorResource(color.content_bg)
        ) {
            Box(
                Modifier
                    .fillMaxWidth()
                    .background(colorResource(id = color.content_bg)),
                Alignment.TopStart
            ) {
                Text(
                    text = state.title,
                    style = TextStyle(
                        fontSize = 16.sp,
                        lineHeight = 22.4.sp,
                        fontWeight = FontWeight(600),
                        color = colorResource(id = color.gray_01),
                        textAlign = TextAlign.Center,
                        letterSpacing = 0.48.sp,
                    ),
                    modifier = Modifier.align(Alignment.Center),
                )
            }

            // Selected
            if (state.isMultiMode) {
                // The strip animates in only while at least one member is selected; outside multi
                // mode it is not composed at all.
                AnimatedVisibility(visible = !state.selected.isNullOrEmpty()) {
                    LazyRow(
                        Modifier
                            .fillMaxWidth()
                            .padding(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 8.dp),
                        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Tapping an avatar only reports the member to onRequestRemoveSelected;
                        // the avatar stays until the host removes it from state.selected.
                        items(state.selected) { member ->
                            AsyncImage(
                                member.cover, "user Cover",
                                modifier = Modifier
                                    .clickable { onRequestRemoveSelected?.invoke(member) }
                                    .width(48.dp)
                                    .height(48.dp)
                                    .clip(RoundedCornerShape(50)),
                                placeholder = ColorPainter(colorResource(color.common_placeholder_color)),
                                error = ColorPainter(colorResource(color.common_placeholder_color))
                            )
                        }
                        item(content = MentionMemberComposables.instance.selectedRowFooter())
                    }
                }
            }

            // Search
            SearchBar(
                Modifier.background(colorResource(id = color.content_bg))
                    .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
                stringResource(id = string.common_search_with_dot),
                onTextChanged = { onQueryChanged?.invoke(it) },
                onCancel = { onCancel?.invoke() },
            )

            // List
            PagingWidgets.loadState(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(vertical = 32.dp),
                state = state.initState
            )

            // The list state is remembered across recompositions, so scroll position survives
            // state updates such as new query results.
            LazyColumn(Modifier, rememberLazyListState()) {
                // The mention-all header needs both the flag and a non-empty member list, so an
                // empty result shows no header.
                if (state.enableMentionAll && state.members.isNotEmpty()) {
                    item(content = MentionMemberComposables.instance.mentionAllHeader())
                }

                // Rows get a checked flag from selectedId in multi mode and null otherwise; for
                // example, with selectedId holding a member's id, that row gets true. Both the row
                // modifier's click and the row's own callback forward to onRequestSelected, so
                // either tap path reports the member.
                items(state.members) { member ->
                    MemberRow(if (state.isMultiMode) state.selectedId.contains(member.id) else null,
                        member, Modifier.clickable { onRequestSelected?.invoke(member) }) {
                        onRequestSelected?.invoke(member)
                    }
                }

                // The footer is appended after the rows on every composition, even when members is
                // empty.
                item(content = MentionMemberComposables.instance.memberListFooter())
            }
        }
    }

}
