/*
 * Renders the Nearby screen body inside a BoxWithConstraints: a three-column lazy grid with a
 * full-width header, one cell per user and a full-width load-state footer, with overlays drawn on
 * top of it. Everything the screen shows comes in as parameters, and user actions go out through
 * the callback lambdas. The only local state is an isScrolling flag: GridLoad's scroll callbacks
 * set it, and the unlock banner's offset animation reads it. When location is required, an empty
 * view covers the grid; when results are blurred, a bottom banner and the end of a drag both route
 * to the premium screen.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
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
import androidx.core.content.ContextCompat
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.billing.NearbyUnlockAll
import pdb.app.common.UserContext
import pdb.app.compose.GridLoad
import pdb.app.wording.R.string

/**
 * Children are emitted in drawing order: grid, location overlay, refresh indicator, then banner,
 * so each later one paints over the earlier ones. Being a BoxWithConstraintsScope extension is
 * what lets the overlays call align.
 */
@Composable
fun BoxWithConstraintsScope.NearbyScreenContent(
    gridState: LazyGridState,
    pageState: PageState,
    isPullRefreshing: Boolean,
    pullRefreshState: PullRefreshState,
    onRequestLoadMore: () -> Unit,
    reachLine: Int,
    isBlur: Boolean,
    users: List<UserItem2>,
    isNoUser: Boolean,
    descLink: String?,
    myProfile: MyProfile?,
    likedUserIds: Set<String>,
    startChatIds: Set<String>,
    onRequestSendLike: (String) -> Unit,
    onRequestToChat: (String) -> Unit,
    blurredJumpUrl: String?,
    loadState: LoadState,
    onRequestRefresh: () -> Unit,
    onRequestToMeetTab: () -> Unit,
    onRequestGrantLocPermission: () -> Unit,
    isDragged: Boolean
) {
    val context = LocalContext.current
    // The horizontal 24dp matches the horizontal padding UnlockAllBanner uses, so grid and banner
    // line up at the edges.
    val modifier = Modifier
        .fillMaxSize()
        .padding(top = 52.dp)
        .padding(horizontal = 24.dp)
    LazyVerticalGrid(
        columns = GridCells.Fixed(3),
        modifier = modifier,
        state = gridState,
        verticalArrangement = Arrangement.spacedBy(24.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp)
    ) {
        // maxLineSpan makes the header take a whole row of three columns instead of one cell.
        item(span = { GridItemSpan(maxLineSpan) }) {
            NearbyHeaderTipsItem(isNoUser, context, descLink)
        }
        items(
            count = users.size,
            itemContent = { index ->
                val user = users[index]
                if (UserContext.isMe(user.id)) {
                    // For the signed-in user's own entry, fields from myProfile win, and each
                    // falls back to the list item when myProfile or the nested value is null.
                    MyProfileCell(
                        cover = myProfile?.cover ?: user.url,
                        mbti = myProfile?.user?.mbti() ?: user.type,
                        genderUrl = myProfile?.user?.genderStatus()?.icon?.picURL ?: user.icon,
                        age = myProfile?.user?.ageStatus().let { ageStatus ->
                            if (ageStatus != null) ageStatus.age else user.age
                        },
                        desc = user.region
                    )
                } else {
                    // Other users show distance as desc and their region separately; liked state
                    // is looked up per id in likedUserIds.
                    NearbyOnlineUserCell(
                        userId = user.id,
                        coverUrl = user.url,
                        lastSeen = user.lastSeen,
                        mbti = user.type,
                        genderUrl = user.icon,
                        age = user.age,
                        desc = user.distance,
                        regionDisplay = user.region,
                        isLiked = likedUserIds.contains(user.id),
                        matchMBTI = user.relation,
                        isBlur = isBlur,
                        startChatState = if (startChatIds.contains(user.id)) {
                            // A user whose id is in startChatIds shows a pending chat as LOADING;
                            // all others get NONE.
                            LoadState.LOADING
                        } else {
                            LoadState.NONE
                        },
                        onRequestSendLike = onRequestSendLike,
                        onRequestToChat = onRequestToChat,
                        onItemClick = remember(isBlur, blurredJumpUrl) {
                            // Keyed on isBlur and blurredJumpUrl, so each cell keeps its click
                            // action until one of those two changes.
                            NearbyUserClickAction(isBlur, blurredJumpUrl)
                        }
                    )
                }
            }
        )
        // The footer also spans the full row and gets the outer scope, since the grid item scope
        // cannot align within the box.
        item(span = { GridItemSpan(maxLineSpan) }) {
            NearbyLoadStateContent(
                loadState = loadState,
                scope = this@NearbyScreenContent,
                isNoUser = isNoUser,
                onRequestRefresh = onRequestRefresh,
                onRequestToMeetTab = onRequestToMeetTab
            )
        }
    }
    // Drawn after the grid, so it covers it. The empty appClickable takes taps so they do
    // not reach the cells underneath.
    if (pageState == PageState.REQUIRE_LOCATION) {
        // The binder sets up the classic empty view. The action label is uppercased with
        // Locale.ROOT, so the casing does not follow the device language rules.
        CpEmptyView(modifier = Modifier
            .fillMaxSize()
            .appClickable {}
            .background(colorResource(id = R.color.window_bg))
            .align(Alignment.Center),
            binder = { emptyView ->
                emptyView.img.setImageResource(R.drawable.img_plant_empty)
                emptyView.textView.setTextColor(ContextCompat.getColor(context, R.color.gray_02))
                emptyView.setText(context.getString(string.nearby_no_permission_tips_v3))
                emptyView.showAction(context.getString(string.irl_nearby_location_request_action_v2)
                    .uppercase(Locale.ROOT))
                    .setOnClickListener {
                        onRequestGrantLocPermission.invoke()
                    }
            })
        // Keyed on Unit, the event is logged once each time the overlay enters composition, not on
        // every recomposition.
        LaunchedEffect(Unit) {
            Analytics3.logEvent("meetNearbyEmptyLocationShow")
        }
    }
    // Emitted after the overlay, so the pull indicator stays visible above the location empty
    // view.
    PullRefreshIndicator(
        modifier = Modifier.align(Alignment.TopCenter),
        refreshing = isPullRefreshing,
        state = pullRefreshState,
        contentColor = colorResource(id = R.color.pbdgreen_04)
    )

    // Remembered, so the flag survives recomposition; it only changes through GridLoad's onScroll
    // and onStopScroll.
    val isScrolling = remember { mutableStateOf(false) }

    // GridLoad watches gridState and reports scroll start and stop through these lambdas;
    // reachLine and loadThreshold are passed to it for deciding when to call onRequestLoadMore.
    GridLoad(
        gridState = gridState,
        onRequestLoadMore = onRequestLoadMore,
        reachLine = reachLine,
        loadThreshold = 1,
        onStopScroll = {
            isScrolling.value = false
            if (isBlur && isDragged && users.isNotEmpty()) {
                // A finished drag on a blurred, non-empty list sends the user to the same premium
                // offer the banner opens.
                Router.toPremium(NearbyUnlockAll().id)
            }
        },
        onScroll = { isScrolling.value = true }
    )
    if (isBlur && users.isNotEmpty()) {
        val backgroundColor = colorResource(id = R.color.content_bg)
        // The value is used as a dp offset: 140 pushes the banner down out of the way while
        // scrolling, and 0 brings it back.
        val translate = if (isScrolling.value) 140.0f else 0.0f
        // Moving away starts at once, but coming back waits 450 ms, so the banner returns 450 ms
        // after scrolling stops and settles at 750 ms.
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

/** Floating "unlock all" button over a blurred list; fabOffset moves it down while scrolling. */
@Composable
fun UnlockAllBanner(
    modifier: Modifier = Modifier,
    description: String,
    fabOffset: Float,
    backgroundColor: Color,
    onRequestGoPremium: () -> Unit,
) {
    // The offset comes before background and padding, so the whole banner, background included,
    // slides as one piece.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .offset(y = fabOffset.dp)
            .background(backgroundColor)
            .padding(horizontal = 24.dp, vertical = 16.dp),
        contentAlignment = Alignment.Center
    ) {
        // The green pill is the tap target; appClickable sits before the vertical padding, so the
        // padded area also responds.
        Text(
            text = description,
            color = colorResource(id = R.color.gray_01),
            fontSize = 16.sp,
            fontWeight = FontWeight(600),
            modifier = Modifier
                .fillMaxWidth()
                .background(colorResource(id = R.color.pbdgreen_04), RoundedCornerShape(24.dp))
                .appClickable(onRequestGoPremium)
                .padding(vertical = 12.dp),
            textAlign = TextAlign.Center
        )
    }
}
