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
    // Tapping anywhere in the cell reports the edit-profile click.
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier
            .fillMaxWidth()
            .appClickable { MeetNearbyEditProfileClick() }
    ) {
        Box(modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(3f / 4f)
        ) {
            // A gray placeholder is shown while the cover loads. Crop fills the 3:4 box without
            // leaving bars.
            AsyncImage(
                cover, "user", Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp)),
                ColorPainter(colorResource(R.color.gray_06)),
                contentScale = ContentScale.Crop
            )
            // This is a 30% black layer over the cover with the same 8dp corners, which dims it
            // under the edit icon.
            Spacer(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Color.Black.copy(alpha = 0.3f), RoundedCornerShape(8.dp))
            )

            // A 16dp corner on a 32dp box, and the 99dp corners clamped to half the size, make
            // every layer a circle. The translucent white is painted over the dark fill.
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
            // A null mbti renders as empty text, so the gender icon and age stay in the same
            // place.
            Text(
                mbti ?: "", style = TextStyle(
                    color = colorResource(R.color.orange_04),
                    fontSize = 14.sp,
                    fontWeight = FontWeight(600),
                    letterSpacing = 0.42.sp,
                    lineHeight = 19.6.sp
                )
            )
            if (genderUrl != null) {
                AsyncImage(
                    genderUrl,
                    "gender",
                    Modifier.size(16.dp),
                    contentScale = ContentScale.Fit
                )
            }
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

        // The minimum height of 28dp equals two 14sp lines at the default font scale. This keeps
        // the cell the same height for a short or null desc.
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

        Spacer(modifier = Modifier.height(4.dp))
    }
}

@Composable
fun NearbyScreen(
    isVisible: Boolean,
    users: List<NearbyUser>,
    loadState: LoadState2 = LoadState2.NONE,
    pageState: PageState = PageState.NONE,
    likedUserIds: Set<String> = setOf(), //本地 已 点like 的用户 ，用于过滤
    startChatIds: Set<String> = setOf(), //本地 已发起聊天 的用户 ，用于过滤
    isPullRefreshing: Boolean = false,
    descLink: String? = null,
    myProfile: MyProfile? = null,
    isBlur: Boolean = false,
    blurredJumpUrl: String? = null,
    onRequestGrantLocPermission: () -> Unit,
    onRequestLoadMore: () -> Unit,
    //未开启 切换到 meet tab
    onRequestToMeetTab: () -> Unit,
    onRequestSendLike: (String) -> Unit,
    onRequestToChat: (String) -> Unit,
    onRequestRefresh: () -> Unit,
    reachLine: Int = Int.MIN_VALUE
) {
    val refreshState = rememberPullRefreshState(
        isPullRefreshing,
        onRequestRefresh,
        refreshingOffset = 130.dp
    )
    val lazyGridState = rememberLazyGridState()
    // This is recomputed only when a different users instance arrives, so the empty-state check
    // follows each new list.
    var noUser = remember(users) { users.isEmpty() }
    AnimatedVisibility(isVisible, enter = fadeIn(), exit = fadeOut()) {
        // AnimatedVisibility removes its content after fading out, so this fires every time the
        // screen becomes visible, not just once.
        LaunchedEffect(Unit) {
            MeetNearbyTabViewTracker()
        }
        var isDragging = remember { false }
        BoxWithConstraints(
            modifier = Modifier
                .fillMaxSize()
                .pullRefresh(refreshState)
                .background(colorResource(R.color.window_bg))
                .pointerInput(Unit) {
                    // The drag callbacks only flip isDragging. The drag amount is ignored.
                    detectDragGestures(
                        onDragStart = { isDragging = true },
                        onDragCancel = { isDragging = false },
                        onDragEnd = { isDragging = false },
                    ) { change, dragAmount -> }
                }
                .appClickable {},
        ) {

            Row(
                modifier = Modifier
                    .fillMaxSize()
                    .background(colorResource(R.color.black))
            ) {
                // The weights split the width left after the Text. 2.4 against 10 gives the spacer
                // about 19% (2.4 / 12.4) and the feed about 81%.
                val weight = remember(users) { 2.4f }
                Text(
                    if (noUser && pageState == PageState.DATA) {
                        stringResource(R.string.no_nearby_opposite_users)
                    } else {
                        ""
                    },
                    style = TextStyle(
                        color = colorResource(R.color.slocked_32_bg),
                        fontSize = 20.sp,
                        lineHeight = 30.sp,
                        fontWeight = FontWeight(500),
                        textAlign = TextAlign.Start,
                    ), maxLines = 3,
                    modifier = Modifier.padding(start = 16.dp, top = 11.dp)
                )
                Spacer(modifier = Modifier.weight(weight))
                // This is keyed on isBlur, so it always follows the current isBlur. The same value
                // drives both the feed lock and the click branch below.
                val mylocked = remember(isBlur) { isBlur }

                // Both the feed and every item are always drawn in light mode.
                val darkMode = false
                BoxWithConstraints(modifier = Modifier.weight(10f)) {
                    // If MeetFeedItem is null, no feed is drawn at all. The items passed in are
                    // the users list, so each one can be cast back to NearbyUser.
                    MeetFeedItem?.invoke(
                        current = users,
                        currentLoaded = users,
                        logoClick = OnNearbyBannerClick,
                        descLink,
                        myProfile,
                        edit = {
                            MyProfileCell(
                                myProfile?.cover, myProfile?.mbti, myProfile?.gender, myProfile?.age,
                                myProfile?.profile_desc
                            )
                        },
                        locked = mylocked,
                        darkMode = darkMode,
                        haveMyCover = true,
                        reachLine = reachLine
                    ) { item ->
                        NearbyFeedItem(
                            item as NearbyUser,
                            mylocked,
                            likedUserIds.contains(item.userId),
                            startChatIds.contains(item.userId),
                            darkMode,
                            onLikeClick = onRequestSendLike,
                            onToChatClick = onRequestToChat,
                            onUserClick = onUserClick@{ u, need ->
                                if (mylocked) {
                                    // While locked, a tap opens blurredJumpUrl, but only for users
                                    // whose blurLock is false. When blurredJumpUrl is null, the
                                    // tap does nothing.
                                    blurredJumpUrl?.let {
                                        if (!u.blurLock) {
                                            go(it)
                                        }
                                    }
                                } else {
                                    // While unlocked, the item's need flag decides whether to open
                                    // the user's nearby feed page. When it is false, the tap is
                                    // ignored.
                                    if (need) {
                                        go("/user/feed/nearby/${u.userId}")
                                    }
                                }
                            },
                        )
                    }
                }

            }

            // This sits 80dp below the top edge and uses its own offsets, separate from the 130dp
            // refreshing offset in refreshState.
            pbSwipeRefreshIndicator(
                state = refreshState,
                refreshingOffset = 176.dp,
                refreshIndicatorOffset = 104.dp,
                modifier = Modifier
                    .align(Alignment.TopCenter)
                    .offset(y = 80.dp)
            )
        }
    }

}
