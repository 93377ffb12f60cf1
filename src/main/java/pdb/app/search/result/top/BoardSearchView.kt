/*
 * Hosts Compose content inside a classic View and draws one board search cell from a MutableState.
 * Callers write a new BoardState through `state`, and that write triggers recomposition. When the
 * board is null, nothing is drawn.
 */
package pdb.app.search.result.top

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.stringResource
import pdb.app.base.router.Router
import pdb.app.wording.R
import unnamed.BoardState
import unnamed.SearchBoardCell
import unnamed.formatCount

class BoardSearchView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : AbstractComposeView(context, attributeSet, style) {

    private val uiState: MutableState<BoardState> = mutableStateOf(BoardState())
    /**
     * The MutableState itself is exposed rather than a copy, so assigning state.value from outside
     * redraws the view.
     */
    val state get() = uiState

    @Composable
    override fun Content() {
        val value = uiState.value
        val item = value.board
        val isLoading = value.isLoading

        // A null board renders no content at all.
        if (item != null) {
            SearchBoardCell(
                cover = item.coverUrl().orEmpty(),
                title = item.name(),
                memberInfo = stringResource(
                    id = R.string.board_member_count,
                    item.memberCount().formatCount()
                ),
                desc = item.desc(),
                showArrow = false,
                onClick = { Router.toBoard(item.id) }
            )
        }
    }
}
