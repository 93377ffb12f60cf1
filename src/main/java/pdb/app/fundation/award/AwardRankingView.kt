/*
 * Shows an award leaderboard as a sheet inside an Android view, drawing nothing until a non-null
 * AwardRankingState arrives through the state flow. A Box stacks three layers: a title bar at the
 * top, a paged list of ranked users in the middle, and the current user's own entry pinned at the
 * bottom. The host reacts to taps through three nullable callbacks, which stay silent while unset.
 * The paged list reads its rows from the state's pager, and the pinned bottom entry reads from the
 * state's userRanking.
 */
package pdb.app.fundation.award

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.common.UserContext
import pdb.app.compose.WrapperComposeView
import pdb.app.wording.R as WordingR
import unnamed.CommonRankingItem
import unnamed.AwardRankingState
import unnamed.RankingEntry
import unnamed.RankingItem
import unnamed.SheetTitleWithQuestion
import unnamed.PagingWidgets

/**
 * JvmOverloads generates the one-, two- and three-argument constructors, so the view can be built
 * from code or inflated from a layout with attributes.
 */
class AwardRankingView @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {

    /**
     * Runs when the question action beside the title is tapped.
     */
    var onWikiClick: (() -> Unit)? = null
    /**
     * Runs when the filled give button in the pinned bottom entry is tapped.
     */
    var onAwardClick: (() -> Unit)? = null
    /**
     * Receives the exact ranking entry of the row whose overtake button was tapped.
     */
    var onOvertakeClick: ((RankingEntry) -> Unit)? = null

    /**
     * Content draws nothing while this is null. Each new AwardRankingState redraws the sheet and
     * collects that data's pager flow.
     */
    val state = MutableStateFlow<AwardRankingState?>(null)

    @Composable
    override fun Content() {
        // collectAsState recomposes on every new value, and the early return leaves the view empty
        // while the value is null.
        val data = state.collectAsState().value ?: return
        // The first three places show a medal instead of their number
        val ranks = remember { listOf("🥇", "🥈", "🥉") }
        // Each new data value brings its own pager, so the rows are always read from the latest
        // state's flow.
        val paging = data.pager.flow.collectAsLazyPagingItems()

        Box(modifier = Modifier.fillMaxSize()) {
            // The trailing lambda is the title's question-tap handler, which forwards to
            // onWikiClick.
            SheetTitleWithQuestion(
                modifier = Modifier.align(Alignment.TopCenter),
                title = stringResource(id = WordingR.string.ranking)
            ) {
                onWikiClick?.invoke()
            }

            // The 38dp top padding keeps the list below the title, which is drawn over the same
            // Box.
            Column(
                modifier = Modifier.padding(top = 38.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                PagingWidgets.pagingState(paging)
                LazyColumn {
                    // Reading paging[index] also lets the paging library load further pages as
                    // rows near the end are composed.
                    items(paging.itemCount) { index ->
                        val item = paging[index]!!
                        // Index 0 gets the first medal and index 2 the third; index 3 is past the
                        // list, so it falls back to "4".
                        val rankText = ranks.getOrElse(index) { "${index + 1}" }
                        // The award name goes to the animation slot and the award source to the
                        // preview slot; a cover tap opens that user's profile, with an empty id
                        // when the user has none.
                        RankingItem(
                            rank = rankText,
                            coverUrl = item.user.coverUrl(),
                            title = item.user.name().orEmpty(),
                            subtitle = stringResource(id = WordingR.string.award_points_x, item.points),
                            subtitleColor = colorResource(id = R.color.gray_04),
                            lottieUrl = item.awardName,
                            previewUrl = item.awardSrc,
                            onCoverClick = { Router.toUser(item.user.id.orEmpty()) },
                            content = {
                                // Overtaking is offered on medal places only, never on the current user
                                if (index < ranks.size && !UserContext.isCurrentUser(item.user.id)) {
                                    // An outlined pill on a transparent background, drawn lighter
                                    // than the filled give button at the bottom.
                                    Button(
                                        onClick = { onOvertakeClick?.invoke(item) },
                                        modifier = Modifier
                                            .padding(horizontal = 16.dp)
                                            .defaultMinSize(minHeight = 28.dp),
                                        shape = RoundedCornerShape(50),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = Color.Transparent,
                                            disabledContainerColor = Color.Transparent
                                        ),
                                        border = BorderStroke(1.dp, colorResource(id = R.color.pbdgreen_04)),
                                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp)
                                    ) {
                                        Text(
                                            text = stringResource(id = WordingR.string.award_overtake),
                                            color = colorResource(id = R.color.pbdgreen_04),
                                            fontSize = 12.sp
                                        )
                                    }
                                }
                            }
                        )
                    }
                    item {
                        // The 96dp tail lets the last ranked rows scroll clear of the pinned entry
                        // that overlaps the bottom of the Box.
                        Spacer(modifier = Modifier.height(96.dp))
                    }
                }
            }

            // Pinned over the list at the bottom, with the window background hiding the rows
            // behind it. Its data comes from userRanking rather than the paged list, so it stays
            // visible whatever page is loaded.
            CommonRankingItem(
                modifier = Modifier
                    .background(color = colorResource(id = R.color.window_bg))
                    .align(Alignment.BottomCenter)
                    .padding(top = 8.dp, bottom = 24.dp),
                rank = stringResource(id = WordingR.string.common_me),
                coverUrl = data.userRanking.user.coverUrl(),
                title = data.userRanking.user.name().orEmpty(),
                subtitle = stringResource(id = WordingR.string.award_points_x, data.userRanking.points),
                subtitleColor = colorResource(id = R.color.pbdgreen_04),
                content = {
                    Button(
                        onClick = { onAwardClick?.invoke() },
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .defaultMinSize(minHeight = 28.dp),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = colorResource(id = R.color.pbdgreen_04),
                            disabledContainerColor = Color.Transparent
                        ),
                        border = BorderStroke(1.dp, colorResource(id = R.color.pbdgreen_04)),
                        contentPadding = PaddingValues(horizontal = 10.dp, vertical = 5.dp)
                    ) {
                        // White text on the filled green container, while the overtake buttons use
                        // green text on a transparent one.
                        Text(
                            text = stringResource(id = WordingR.string.award_give),
                            color = Color.White,
                            fontSize = 12.sp
                        )
                    }
                }
            )
        }
    }

}
