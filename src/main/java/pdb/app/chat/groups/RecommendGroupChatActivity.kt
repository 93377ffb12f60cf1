/*
 * Shows a paged list of recommended group chats with a floating button for creating a group. The
 * activity passes the view model's state flow and four callbacks into the screen. The screen turns
 * the state's pager into lazy paging items and draws one row per item. A scroll flag drives an
 * animated offset that hides the button while the list scrolls. The back icon tries the local nav
 * back stack before finishing the activity.
 */
package pdb.app.chat.groups

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController
import androidx.paging.compose.collectAsLazyPagingItems
import kotlinx.coroutines.flow.StateFlow

import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.ui.BaseActivity
import pdb.app.wording.R as WordingR

import unnamed.AppBarComponents
import unnamed.ChatInfo
import unnamed.CreateGroupButton
import unnamed.GroupChannelListItem
import unnamed.dividerLambda
import unnamed.spacerLambda
import unnamed.topBarTitleLambda
import unnamed.PagingWidgets

/** Route /chat/recommend_groups: recommended group chats; a row opens (and so joins) its group chat. */
class RecommendGroupChatActivity : BaseActivity() {

    /**
     * Delegated lazily, so the view model is created on first access and is scoped to this
     * activity across configuration changes.
     */
    private val viewModel by viewModels<RecommendGroupChatViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Shared by row clicks and join clicks, so both paths open the same chat, passing the
        // item's channel type, channel id and its id as groupID.
        val openGroup = { item: ChatInfo -> Router.toChat(item.channelType, item.channelId, null, groupID = item.id) }
        setContent {
            // The create-group screen is started by class-name string, so renaming that class
            // fails only at runtime with an activity-not-found error.
            RecommendGroupChatScreen(
                uiState = viewModel.uiState,
                onRequestFinish = ::finish,
                onRequestCreateGroup = { startActivity(Intent().setClassName(packageName, "pdb.app.chat.groups.NewGroupActivity")) },
                onRequestJoin = openGroup,
                onRequestRouter = openGroup,
            )
        }
    }
}

@Composable
fun RecommendGroupChatScreen(
    uiState: StateFlow<RecommendGroupChatViewModel.UiState?>,
    onRequestFinish: () -> Unit,
    onRequestCreateGroup: () -> Unit,
    onRequestJoin: (ChatInfo) -> Unit,
    onRequestRouter: (ChatInfo) -> Unit
) {
    // This controller is used only by the back icon, which calls popBackStack on it before
    // finishing.
    val navController = rememberNavController()
    Scaffold(
        modifier = Modifier.fillMaxSize(),
        topBar = {
            AppBarComponents.AppTopBar(
                Modifier
                    .fillMaxWidth()
                    .background(colorResource(id = R.color.content_bg)),
                topBarTitleLambda,
                {
                    TopBarContent(navController = navController, onRequestFinish = onRequestFinish)
                },
            )
        },
        bottomBar = spacerLambda,
        containerColor = colorResource(id = R.color.window_bg),
    ) { innerPadding ->
        Box(
            Modifier
                .fillMaxSize()
                .padding(top = innerPadding.calculateTopPadding()),
        ) {
            // The list is drawn only when both the state and its pager are non-null; until then
            // the box shows just the create button.
            val items = uiState.collectAsState()
            val pager = items.value?.pager
            val chatPager = pager?.flow?.collectAsLazyPagingItems()
            val listState = rememberLazyListState()
            if (chatPager != null) {
                PagingWidgets.pagingState(chatPager)
                LazyColumn(
                    Modifier.background(colorResource(id = R.color.content_bg)),
                    listState,
                ) {
                    // Rows are keyed by item id, so each row keeps its identity when pages load or
                    // shift; LazyColumn rejects duplicate keys, so ids must be unique across
                    // loaded pages.
                    items(
                        count = chatPager.itemCount,
                        key = { chatPager[it]!!.id },
                    ) { index ->
                        val item = chatPager[index]!!
                        GroupChannelListItem(
                            title = item.name,
                            subtitle = item.content,
                            coverModel = item.picUrl,
                            onClick = { onRequestRouter(item) },
                            onJoinClick = { onRequestJoin(item) },
                            memberLabels = item.tags,
                            isJoin = item.joined,
                            dailyNo = item.awardText,
                            dailyNoColor = item.awardColor,
                        )
                    }
                    // A single divider item follows the last row.
                    item(content = dividerLambda)
                }
            }
            val actionBgColor = colorResource(id = R.color.content_bg)
            // 1 while the list scrolls, -1 once scrolling ended, 0 initially
            var scrollFlag by remember {
                mutableIntStateOf(0)
            }
            // Button slides out while scrolling and comes back after a delay
            val targetOffset = if (scrollFlag > 0) 140F else 0F
            scrollFlag
            // For example, when scrolling starts the flag becomes 1, so the target is 140 with no
            // delay and the button slides out over 300 ms. When scrolling stops the flag becomes
            // -1, so the target returns to 0 and the slide back starts after 450 ms, finishing
            // about 750 ms after the stop.
            val offsetValue by animateFloatAsState(
                targetOffset,
                label = "FloatOffset",
                animationSpec = tween(
                    durationMillis = 300,
                    delayMillis = if (scrollFlag < 0) 450 else 0,
                ),
            )
            // The effect exists only while a scroll is in progress. When scrolling stops it leaves
            // composition, and its onDispose marks the end by setting the flag to -1.
            if (listState.isScrollInProgress) {
                DisposableEffect(Unit) {
                    onDispose { scrollFlag = -1 }
                }
                // This write runs on every recomposition during a scroll, which keeps the flag at
                // 1 until the effect is disposed.
                scrollFlag = 1
            }
            // The button is pinned to the bottom centre, and the animated offset and background
            // colour are passed in positionally.
            CreateGroupButton(
                Modifier.align(Alignment.BottomCenter),
                stringResource(WordingR.string.create_group_chat_action),
                offsetValue,
                actionBgColor,
                onRequestCreateGroup,
            )
        }
    }
}

@Composable
private fun BoxScope.TopBarContent(navController: NavHostController, onRequestFinish: () -> Unit) {
    AppBarComponents.BackIcon(
        Modifier
            .clickable { if (!navController.popBackStack()) onRequestFinish() }
            .align(Alignment.CenterStart)
            .requiredSizeIn(44.dp, 44.dp),
    )
}
