package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridState
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.pullrefresh.PullRefreshIndicator
import androidx.compose.material3.pullrefresh.PullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import java.util.Locale
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.billing.NearbyUnlockAll
import pdb.app.common.UserContext
import pdb.app.compose.GridLoad
import pdb.app.wording.R.string

/**
 * Composable body for the nearby screen, drawn inside a BoxWithConstraints. Later children are
 * drawn over earlier ones, so the order is grid, location overlay, refresh indicator, then the
 * unlock banner.
 */
class NearbyScreenContent(
    private val gridState: LazyGridState,
    private val pageState: PageState,
    private val isPullRefreshing: Boolean,
    private val pullRefreshState: PullRefreshState,
    private val onRequestLoadMore: () -> Unit,
    private val reachLine: Int,
    private val isBlur: Boolean,
    private val users: List<NearbyUser>,
    private val isNoUser: Boolean,
    private val descLink: String?,
    private val myProfile: MyProfile?,
    private val likedUserIds: Set<String>,
    private val startChatIds: Set<String>,
    private val onRequestSendLike: (NearbyUser) -> Unit,
    private val onRequestToChat: (NearbyUser) -> Unit,
    private val blurredJumpUrl: String,
    private val loadState: LoadState2,
    private val onRequestRefresh: () -> Unit,
    private val onRequestToMeetTab: () -> Unit,
    private val onRequestGrantLocPermission: () -> Unit,
    private val isDragged: DragRef
) : @Composable BoxWithConstraintsScope.() -> Unit {

    @Composable
    override fun invoke(scope: BoxWithConstraintsScope): Unit = with(scope) {
        val context = LocalContext.current
        // The top offset is summed in pixels first, then converted to dp once.
        val modifier = Modifier
            .fillMaxSize()
            .padding(top = DensityHelper.toDp(PullDimens.topOffsetPx() + DensityUtils.dpToPx(52)))
            .padding(horizontal = 24.dp)
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = modifier,
            state = gridState,
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The header spans all three columns.
            item(span = { GridItemSpan(maxLineSpan) }) {
                NearbyHeaderTipsItem(isNoUser, context, descLink)
            }
            items(
                count = users.size,
                itemContent = { index ->
                    val user = users[index]
                    if (UserContext.isSelf(user.id)) {
                        // For the signed-in user, the fresher myProfile values are preferred. Each
                        // field falls back to the list entry when myProfile or that field is null.
                        MyProfileCell(
                            cover = myProfile?.cover ?: user.nickname,
                            mbti = myProfile?.user?.mbti() ?: user.mbti,
                            genderIcon = myProfile?.user?.genderStatus()?.icon?.picURL
                                ?: user.genderIcon,
                            age = myProfile?.user?.ageStatus().let { ageStatus ->
                                if (ageStatus != null) ageStatus.age else user.age
                            },
                            nationName = myProfile?.user?.let {
                                UserNameFormatter.format(
                                    it,
                                    LocalContext.current
                                )
                            } ?: user.area
                        )
                    } else {
                        NearbyOnlineUserCell(
                            userId = user.id,
                            nickname = user.nickname,
                            lastActiveTime = user.lastActive,
                            mbti = user.mbti,
                            genderIcon = user.genderIcon,
                            age = user.age,
                            nationName = user.area,
                            signature = user.signature,
                            isLiked = likedUserIds.contains(user.id),
                            matchPercentage = user.headline,
                            blur = isBlur,
                            startChatState = if (startChatIds.contains(user.id)) {
                                // Ids in startChatIds show a loading state on that cell while the
                                // chat is being opened.
                                LoadState2.LOADING
                            } else {
                                LoadState2.NONE
                            },
                            onRequestSendLike = onRequestSendLike,
                            onRequestToChat = onRequestToChat,
                            clickAction = remember(isBlur, blurredJumpUrl) {
                                NearbyUserClickAction(isBlur, blurredJumpUrl)
                            }
                        )
                    }
                }
            )
            // Load, empty and error states render as a full-width row after the last user.
            item(span = { GridItemSpan(maxLineSpan) }) {
                NearbyLoadStateContent(
                    loadState = loadState,
                    boxWithConstraintsScope = scope,
                    isNoUser = isNoUser,
                    onRequestRefresh = onRequestRefresh,
                    onRequestToMeetTab = onRequestToMeetTab
                )
            }
            if (isBlur) {
                item {
                    LoadingFooter.footer()
                }
            }
        }
        // Drawn after the grid, so it covers it. The empty appClickable takes taps so they do
        // not reach the cells underneath.
        if (pageState == PageState.REQUIRE_LOCATION) {
            CpEmptyView(modifier = Modifier
                .fillMaxSize()
                .appClickable {}
                .background(colorResource(id = R.color.window_bg))
                .align(Alignment.Center),
                builder = { emptyView ->
                    emptyView.img.setImageResource(R.drawable.img_plant_empty)
                    emptyView.img.setSize(
                        DensityUtils.dpToPx(240),
                        DensityUtils.dpToPx(140)
                    )
                    emptyView.textView.setTextColor(getColorCompat(context, R.color.gray_02))
                    emptyView.setText(context.getString(string.nearby_no_permission_tips_v3))
                    emptyView.showAction(context.getString(string.irl_nearby_location_request_action_v2)
                        .uppercase(Locale.ROOT))
                        .setOnClickListener {
                            onRequestGrantLocPermission.invoke()
                        }
                })
            // Keyed on Unit, so this logs once each time this branch enters composition, not on
            // every recomposition.
            LaunchedEffect(Unit) {
                Analytics3.logEvent("meetNearbyEmptyLocationShow")
            }
        }
        // Placed after the overlay so the refresh indicator stays visible above it.
        PullRefreshIndicator(
            modifier = Modifier.align(Alignment.TopCenter),
            refreshing = isPullRefreshing,
            state = pullRefreshState,
            contentColor = colorResource(id = R.color.pbdgreen_04)
        )

        // Written by the GridLoad scroll callbacks and read to drive the banner offset.
        val isScrolling = remember { mutableStateOf(false) }

        GridLoad(
            gridState = gridState,
            requestLoadMore = onRequestLoadMore,
            reachLine = reachLine,
            loadThreshold = 1,
            onIdle = { isScrolling.value = false },
            onDrag = { isScrolling.value = true },
            onFlingIdle = {
                if (isBlur && isDragged.element && users.isNotEmpty()) {
                    // Runs only when a blurred, non-empty list stops after a user drag, so a fling
                    // opens the premium page.
                    Router.toPremium(NearbyUnlockAll().id)
                }
            }
        )
        if (isBlur && users.isNotEmpty()) {
            val backgroundColor = colorResource(id = R.color.content_bg)
            // While scrolling, the banner moves 140 down over 300 ms with no delay. When scrolling
            // stops, it waits 450 ms and then returns, 750 ms in total.
            val translate = if (isScrolling.value) 140.0f else 0.0f
            val buttonTargetOffsetY by animateFloatAsState(
                targetValue = translate,
                animationSpec = tween(
                    durationMillis = 300,
                    delayMillis = if (isScrolling.value) 0 else 450
                ),
                label = "FloatOffset"
            )
            UnlockAllBanner(
                modifier = Modifier.align(Alignment.BottomCenter),
                description = stringResource(string.irl_rewind_unlock_all),
                fabOffset = buttonTargetOffsetY,
                backgroundColor = backgroundColor,
                onRequestGoPremium = {
                    Router.toPremium(NearbyUnlockAll().id)
                }
            )
        }
    }
}
