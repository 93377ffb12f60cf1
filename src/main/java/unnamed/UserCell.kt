/*
 * Draws one card for a nearby user: a 3:4 cover image with an optional MBTI match badge and an
 * online-status label, a line with MBTI, gender icon and age, a two-line description, and a bottom
 * row that crossfades between a region-and-like row and a chat button. The cell keeps no state of
 * its own. The caller has to flip isLiked and startChatState to move it between states, and it
 * gets each tap back as the userId through one of three callbacks. UserOnlineStatus turns a
 * last-seen timestamp into a formatted time, the common_recently text, or nothing, using hour
 * thresholds read from the shared user config stream.
 */
package unnamed

import androidx.compose.animation.Crossfade
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil.compose.AsyncImage
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import pdb.app.base.R
import pdb.app.common.UserContext
import pdb.app.network.UserRecentStatusConfig
import pdb.app.wording.R as WordingR

/**
 * Nullable inputs are either skipped or shown as empty text, so any subset of profile data renders
 * without crashing. Taps on the like icon and on the chat box go to their own callbacks, while the
 * rest of the card reports through onItemClick.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun NearbyOnlineUserCell(
    userId: String,
    coverUrl: String?,
    lastSeen: Long?,
    mbti: String?,
    genderUrl: String?,
    age: Int?,
    desc: String?,
    regionDisplay: String?,
    isLiked: Boolean = false,
    matchMBTI: String?,
    isBlur: Boolean = false,
    startChatState: LoadState = LoadState.NONE,
    onRequestSendLike: (String) -> Unit,
    onRequestToChat: (String) -> Unit,
    onItemClick: (String) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clickAction { onItemClick(userId) },
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // An aspect ratio of .75f means width over height, so a 120dp-wide cell gets a 160dp-tall
        // cover. The bubble-coloured border appears only when matchMBTI is neither null nor empty.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(.75f)
                .border(
                    2.dp,
                    if (matchMBTI.isNullOrEmpty()) Color.Transparent else colorResource(id = R.color.bubble),
                    RoundedCornerShape(8.dp)
                ),
            contentAlignment = Alignment.TopStart,
        ) {
            // With isBlur false the blur radius is 0dp, so the same modifier chain serves both
            // cases. The gray placeholder fills the box until the image loads, and Crop keeps the
            // 3:4 frame filled whatever shape the image has.
            AsyncImage(
                model = coverUrl,
                contentDescription = "user",
                modifier = Modifier
                    .fillMaxSize()
                    .clip(RoundedCornerShape(8.dp))
                    .blur(if (isBlur) 10.dp else 0.dp),
                placeholder = ColorPainter(colorResource(id = R.color.gray_06)),
                contentScale = ContentScale.Crop,
            )
            // Only null hides the badge, so an empty matchMBTI still draws the gradient pill while
            // the border above stays transparent. The first 6dp padding comes before the
            // background and acts as a gap from the top-left corner. The second padding comes
            // after it and insets the text inside the pill.
            if (matchMBTI != null) {
                Text(
                    modifier = Modifier
                        .padding(3.dp * 2)
                        .background(
                            brush = Brush.horizontalGradient(
                                listOf(
                                    colorResource(id = R.color.purple_03),
                                    colorResource(id = R.color.blue_bubble),
                                )
                            ), shape = CircleShape
                        )
                        .padding(3.dp * 2, 2.5.dp),
                    text = matchMBTI,
                    style = TextStyle(
                        fontSize = 8.sp,
                        lineHeight = 11.2.sp,
                        fontWeight = FontWeight(600),
                        color = Color(0xF2FFFFFF),
                        letterSpacing = 0.24.sp,
                    )
                )
            }
            // The label sits 6dp in from the bottom-left corner of the cover. UserOnlineStatus may
            // draw nothing when the user was seen too long ago.
            if (lastSeen != null) {
                Box(
                    modifier = Modifier
                        .padding(6.dp)
                        .align(Alignment.BottomStart),
                    contentAlignment = Alignment.TopStart
                ) {
                    UserOnlineStatus(lastSeen = lastSeen)
                }
            }
        }
        // Items align to the top, so the 14sp MBTI text sets the row height, and the age text
        // centres itself within that height on its own.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // A null mbti becomes an empty string and still takes up a line, which keeps the
            // gender icon and age from shifting vertically.
            Text(
                text = mbti ?: "",
                style = TextStyle(
                    fontSize = 14.sp,
                    lineHeight = 19.6.sp,
                    fontWeight = FontWeight(600),
                    color = colorResource(id = R.color.orange_04),
                    letterSpacing = 0.42.sp,
                )
            )
            if (genderUrl != null) {
                AsyncImage(
                    model = genderUrl,
                    contentDescription = "gender",
                    modifier = Modifier.size(8.dp * 2),
                    contentScale = ContentScale.Fit
                )
            }
            if (age != null) {
                Text(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    text = age.toString(),
                    style = TextStyle(
                        fontSize = 12.sp,
                        lineHeight = 16.8.sp,
                        fontWeight = FontWeight(400),
                        color = colorResource(id = R.color.gray_02),
                        letterSpacing = 0.24.sp,
                    )
                )
            }
        }
        // A minimum height of 28dp equals two 14sp lines, so cells with a short or missing
        // description stay as tall as ones with two lines. Text past the second line is
        // ellipsized.
        Text(
            modifier = Modifier.requiredSizeIn(minHeight = 28.dp),
            text = desc ?: "",
            style = TextStyle(
                fontSize = 10.sp,
                lineHeight = 14.sp,
                fontWeight = FontWeight(400),
                color = colorResource(id = R.color.gray_04),
                letterSpacing = 0.3.sp,
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2
        )

        // The animation is keyed only on isLiked. When the caller flips it after
        // onRequestSendLike, the region row fades into the chat button.
        Crossfade(targetState = isLiked, label = "like") { liked ->
            if (liked) {
                // Tapping anywhere in this box calls onRequestToChat. Its 20dp minimum height
                // matches the height of the background image drawn behind the label.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickAction { onRequestToChat(userId) }
                        .requiredSizeIn(minHeight = 20.dp),
                ) {
                    Image(
                        painter = painterResource(id = R.drawable.bg_user_cell_chat),
                        contentDescription = "",
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(20.dp),
                        contentScale = ContentScale.Crop,
                    )
                    Row(
                        modifier = Modifier
                            .wrapContentWidth(Alignment.CenterHorizontally)
                            .align(Alignment.Center),
                        horizontalArrangement = Arrangement.spacedBy(2.dp)
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_chat_entry_16),
                            contentDescription = "like",
                            modifier = Modifier
                                .size(20.dp)
                                .padding(2.dp),
                            contentScale = ContentScale.Fit,
                            colorFilter = ColorFilter.tint(colorResource(R.color.pbdgreen_04)),
                        )
                        Text(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            text = stringResource(id = WordingR.string.common_chat),
                            style = TextStyle(
                                fontSize = 10.sp,
                                lineHeight = 14.sp,
                                fontWeight = FontWeight(400),
                                color = colorResource(id = R.color.pbdgreen_04),
                                letterSpacing = 0.3.sp,
                            )
                        )
                    }
                    // While the chat request is LOADING, a spinner is drawn centred on top of the
                    // icon and label, which stay in place underneath. Other states show only the
                    // label.
                    if (startChatState == LoadState.LOADING) CpLoadingView(
                        Modifier.align(Alignment.Center),
                        color = colorResource(R.color.pbdgreen_04)
                    )
                }
            } else {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // weight(1f) gives the region text all the width left after the 20dp like
                    // icon. The marquee lets a long region scroll on its single line.
                    Text(
                        modifier = Modifier
                            .weight(1f)
                            .basicMarquee()
                            .align(Alignment.CenterVertically),
                        text = regionDisplay ?: "",
                        style = TextStyle(
                            textAlign = TextAlign.Start,
                            fontSize = 12.sp,
                            lineHeight = 16.8.sp,
                            fontWeight = FontWeight(400),
                            color = colorResource(id = R.color.gray_03),
                            letterSpacing = 0.24.sp,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                    // clickAction is applied after size and before padding, so it sees the full
                    // 20dp box while the glyph is inset to 16dp.
                    Icon(
                        modifier = Modifier
                            .size(20.dp)
                            .clickAction { onRequestSendLike(userId) }
                            .padding(2.dp),
                        painter = painterResource(id = R.drawable.ic_vote_up),
                        contentDescription = "like",
                        tint = colorResource(id = R.color.gray_05)
                    )
                }
            }
        }

        // This adds to the column's 4dp spacing, leaving 8dp below the bottom row.
        Spacer(modifier = Modifier.height(4.dp))
    }
}

/**
 * A label is shown only when lastSeen is within the config's long threshold. Below the short
 * threshold the exact formatted time is shown. Between the two thresholds the generic recently
 * text is shown.
 */
@Composable
fun UserOnlineStatus(lastSeen: Long) {
    // The flow is remembered so recompositions reuse it instead of re-subscribing. If
    // UserContext.instance() or reading its state throws, runCatching gives null, and a flow
    // emitting one default config is used instead. A null userRecentStatusConfig is also mapped to
    // the default, and repeated equal configs are dropped before they reach the state.
    val userConfig = remember {
        runCatching {
            UserContext.instance().userConfigState
                .map { configs -> configs.userRecentStatusConfig ?: UserRecentStatusConfig() }
                .distinctUntilChanged()
        }.getOrNull() ?: flow { emit(UserRecentStatusConfig()) }
    }
    // This value is what cfg holds before the flow's first emission.
    val defCfg = UserRecentStatusConfig()
    val cfg by userConfig.collectAsStateWithLifecycle(defCfg)
    // The elapsed time is in milliseconds. A lastSeen in the future gives a negative duration,
    // which falls below any non-negative short threshold and takes the formatted branch.
    val duration = System.currentTimeMillis() - lastSeen
    // Thresholds are in hours and are scaled to milliseconds here. With shortThreshold 2, the
    // limit is 7,200,000 ms, so a user seen 90 minutes ago (5,400,000 ms) gets a formatted
    // timestamp.
    if (duration < cfg.shortThreshold * 60 * 60 * 1000L) {
        RecentlyLabel(
            text = DateFormatter.format(
                context = LocalContext.current,
                timestamp = lastSeen
            )
        )
    } else if (duration < cfg.longThreshold * 60 * 60 * 1000L) {
        // With longThreshold 24, a user seen 5 hours ago, and shortThreshold 2, this branch shows
        // the recently text. At 30 hours neither branch matches and nothing is drawn.
        RecentlyLabel(
            text = stringResource(id = WordingR.string.common_recently)
        )
    }
}
