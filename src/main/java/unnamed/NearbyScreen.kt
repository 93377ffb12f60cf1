/*
 * Two composables for a nearby-users screen. MyProfileCell draws the current user's own card: a
 * 3:4 cover with a dark overlay and a centered pen icon, a row with the mbti text, gender icon and
 * age, a two-line description, and a "my profile" label. The whole card is wrapped in
 * appClickable, which is given a lambda calling MeetNearbyEditProfileClick. NearbyScreen holds the
 * pull-refresh state, grid scroll state and a drag flag, and passes them with all its inputs and
 * callbacks to NearbyScreenContent. That content is shown only while buttonsBarVisible is true.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.pullrefresh.pullRefresh
import androidx.compose.material3.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R

@Composable
fun MyProfileCell(
    cover: Any?,
    mbti: String?,
    genderUrl: String?,
    age: Int?,
    desc: String?
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier
            .fillMaxWidth()
            .appClickable { MeetNearbyEditProfileClick() }
    ) {
        // aspectRatio(3f / 4f) sets height to width × 4/3, so a 120dp-wide cell is 160dp tall. The
        // children below are drawn in order, so each later one sits on top of the one before.
        Box(modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(3f / 4f)
        ) {
            // The arguments are positional: model, content description, modifier and placeholder.
            // The gray_06 ColorPainter fills the clipped area while the cover loads.
            AsyncImage(
                cover, "user", Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp)),
                ColorPainter(colorResource(R.color.gray_06)),
                contentScale = ContentScale.Crop
            )
            // Covers the image with 30% black. It uses the same 8dp corners as the image clip, so
            // the overlay does not stick out past the rounded image.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
            )

            // Border and both backgrounds are drawn on the 32dp box. A 16dp radius is half of
            // 32dp, and 99dp is clamped to half the size, so all three draw as circles. The 15%
            // white background is layered over the 60% black one.
            Image(
                painter = painterResource(R.drawable.ic_edit_pen), "edit pen",
                modifier = Modifier
                    .align(Alignment.Center)
                    .border(1.dp, Color(0xE5FFFFFF), RoundedCornerShape(16.dp))
                    .width(32.dp)
                    .height(32.dp)
                    .background(Color(0x99000000), RoundedCornerShape(99.dp))
                    .background(Color(0x26FFFFFF), RoundedCornerShape(99.dp)),
                contentScale = ContentScale.Inside
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null mbti becomes an empty string, so the Text is still laid out and the row keeps
            // its first slot.
            Text(
                mbti ?: "", style = TextStyle(
                    color = colorResource(R.color.orange_04),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(600),
                    letterSpacing = 0.42.sp,
                    lineHeight = 19.6.sp
                )
            )
            // The gender icon is left out when genderUrl is null, so the age moves left by one
            // 16dp slot plus its 4dp spacing.
            if (genderUrl != null) {
                AsyncImage(
                    genderUrl,
                    "gender",
                    Modifier.size(16.dp),
                    contentScale = ContentScale.Fit
                )
            }
            // The row aligns its children to Top, but the age text overrides this and centers
            // itself vertically against the taller mbti line.
            if (age != null) {
                Text(
                    "$age", modifier = Modifier.align(Alignment.CenterVertically), style = TextStyle(
                        color = colorResource(R.color.gray_02),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp
                    )
                )
            }
        }

        // minHeight 28dp equals two 14sp lines at a font scale of 1. An empty or one-line
        // description still takes two lines of height, so cells stay the same height. Longer text
        // is cut at two lines with an ellipsis.
        Text(
            desc ?: "",
            style = TextStyle(
                color = colorResource(R.color.gray_04),
                fontSize = 10.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.3.sp,
                lineHeight = 14.sp
            ),
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.requiredSizeIn(minHeight = 28.dp),
            maxLines = 2
        )
        Text(
            stringResource(pdb.app.wording.R.string.my_profile), style = TextStyle(
                color = colorResource(R.color.gray_05),
                fontSize = 12.sp,
                fontWeight = FontWeight(400),
                letterSpacing = 0.24.sp,
                textAlign = TextAlign.Start,
                lineHeight = 16.8.sp
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // Together with the column's 4dp spacing, this leaves 8dp under the label.
        Spacer(modifier = Modifier.height(4.dp))
    }
}

/**
 * likedUserIds and startingChatIds are passed through unchanged, as likedUserIds and startChatIds.
 * emptyLocationAction serves both as the pull-to-refresh handler and as onRequestRefresh.
 */
@Composable
fun NearbyScreen(
    buttonsBarVisible: Boolean,
    users: List<UserItem2>,
    loadState: LoadState = LoadState.NONE,
    pageState: PageState = PageState.NONE,
    likedUserIds: Set<String> = setOf(), //本地 已 点like 的用户 ，用于过滤
    startingChatIds: Set<String> = setOf(), //本地 已发起聊天 的用户 ，用于过滤
    isRefreshing: Boolean = false,
    nearbyListDescriptionLink: String? = null,
    myProfile: MyProfile? = null,
    blurred: Boolean = false,
    blurredJumpLink: String? = null,
    allowLocationAction: () -> Unit,
    //定位可用时 重新加载
    emptyLocationAction: () -> Unit,
    //未开启 切换到 meet tab
    emptyResultAction: () -> Unit,
    likeBlock: (String) -> Unit,
    chatBlock: (String) -> Unit,
    loadMore: () -> Unit,
    reachLine: Int = Int.MIN_VALUE
) {
    val refreshState = rememberPullRefreshState(isRefreshing, emptyLocationAction)
    val lazyGridState = rememberLazyGridState()
    // Keyed on users, so the emptiness check is recomputed only when a different list instance
    // arrives.
    val noUser = remember(users) { users.isEmpty() }
    // Content inside AnimatedVisibility leaves composition when it is hidden. Because of this, the
    // LaunchedEffect(Unit) below runs again, and calls the tracker again, each time the screen
    // becomes visible. isDragging also starts again at false.
    AnimatedVisibility(buttonsBarVisible, enter = fadeIn(), exit = fadeOut()) {
        LaunchedEffect(Unit) {
            MeetNearbyTabViewTracker.run { invoke() }
        }
        val isDragging = remember { mutableStateOf(false) }
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(refreshState)
                .background(colorResource(R.color.window_bg))
                .pointerInput(Unit) {
                    // Only start, cancel and end are observed; the per-move callback is empty.
                    // onDragStart fires only after the pointer moves past touch slop, so a tap
                    // never sets the flag.
                    detectDragGestures(
                        onDragStart = { isDragging.value = true },
                        onDragCancel = { isDragging.value = false },
                        onDragEnd = { isDragging.value = false },
                    ) { _, _ -> }
                },
        ) {
            // isDragging.value is read here, so a change to the flag recomposes this block and
            // passes the new isDragged value.
            NearbyScreenContent(
                gridState = lazyGridState,
                pageState = pageState,
                isPullRefreshing = isRefreshing,
                pullRefreshState = refreshState,
                onRequestLoadMore = loadMore,
                reachLine = reachLine,
                isBlur = blurred,
                users = users,
                isNoUser = noUser,
                descLink = nearbyListDescriptionLink,
                myProfile = myProfile,
                likedUserIds = likedUserIds,
                startChatIds = startingChatIds,
                onRequestSendLike = likeBlock,
                onRequestToChat = chatBlock,
                blurredJumpUrl = blurredJumpLink,
                loadState = loadState,
                onRequestRefresh = emptyLocationAction,
                onRequestToMeetTab = emptyResultAction,
                onRequestGrantLocPermission = allowLocationAction,
                isDragged = isDragging.value
            )
        }
    }
}
