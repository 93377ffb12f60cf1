/*
 * Shows a rounded card of boards inside a Compose host view that can sit in classic view layouts.
 * Callers push a list through `state`. `Content` observes that same LiveData and recomposes,
 * drawing a header, one cell per board and a "view all" footer. Tapping a cell opens that board
 * through `Router`. Tapping the card or its footer calls `onViewAllBoardsClick`. When the list is
 * null or empty, nothing is drawn.
 */
package pdb.app.search.result.top

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.MutableLiveData
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.repo.board.Board
import pdb.app.wording.R as WordingR
import unnamed.clickable
import unnamed.formatCount
import unnamed.SearchBoardCell

class BoardsSearchView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : AbstractComposeView(context, attributeSet, style) {
    /**
     * Starts with no value, so `Content` draws nothing until a list is set.
     */
    private val boards = MutableLiveData<List<Board>>()
    var onViewAllBoardsClick: (() -> Unit)? = null
    /**
     * Returns the same LiveData instance, so writing `state.value` from outside triggers
     * recomposition through `observeAsState`.
     */
    val state: MutableLiveData<List<Board>>
        get() = boards

    @Composable
    override fun Content() {
        // This is null until a first value is set.
        val currentBoards = boards.observeAsState().value
        // An empty or missing list leaves the view blank: no card background, header or footer.
        if (currentBoards.isNullOrEmpty()) return
        Box(
            modifier = Modifier.padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                modifier = Modifier
                    .background(colorResource(R.color.content_bg), RoundedCornerShape(8.dp))
                    .clickable {
                        onViewAllBoardsClick?.invoke()
                    },
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = stringResource(WordingR.string.explore_boards_title),
                    color = colorResource(R.color.gray_03),
                    fontSize = 14.sp,
                    lineHeight = 19.6.sp,
                    letterSpacing = 0.42.sp,
                    fontWeight = FontWeight(400),
                    modifier = Modifier.padding(
                        start = 12.dp, end = 12.dp, top = 8.dp, bottom = 0.dp
                    )
                )
                // Cells follow list order. A null cover URL becomes an empty string, and the
                // member count goes through `formatCount` before it fills the wording string.
                currentBoards.forEach {
                    SearchBoardCell(
                        it.coverUrl() ?: "",
                        it.name(),
                        stringResource(WordingR.string.board_member_count, it.memberCount().formatCount()),
                        it.desc(),
                        showArrow = true
                    ) {
                        // Each cell navigates by its own board id and does not touch
                        // `onViewAllBoardsClick`.
                        Router.toBoard(it.id)
                    }
                }
                HorizontalDivider(thickness = 0.5.dp, color = colorResource(R.color.gray_06))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 12.dp, vertical = 11.5.dp)
                        .clickable {
                            onViewAllBoardsClick?.invoke()
                        },
                    contentAlignment = Alignment.TopStart
                ) {
                    // `align(Center)` overrides the box's `TopStart` alignment for this row only,
                    // which centres the label and arrow across the full width.
                    Row(
                        modifier = Modifier
                            .align(Alignment.Center),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        Text(
                            text = stringResource(WordingR.string.common_view_all),
                            modifier = Modifier.align(Alignment.CenterVertically),
                            color = colorResource(R.color.gray_02),
                            fontSize = 12.sp,
                            lineHeight = 16.8.sp,
                            letterSpacing = 0.24.sp,
                            fontWeight = FontWeight(400)
                        )
                        // The arrow is decorative and has no content description. It takes the
                        // same gray tint as the label.
                        Image(
                            painter = painterResource(R.drawable.ic_arrow_right),
                            contentDescription = null,
                            modifier = Modifier.align(Alignment.CenterVertically),
                            colorFilter = ColorFilter.tint(colorResource(R.color.gray_02))
                        )
                    }
                }
            }
        }
    }
}
