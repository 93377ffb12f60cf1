/*
 * A Compose-backed popup view that shows one user's cover image, name, optional tags and two
 * action buttons, all drawn from a single state object held in a Compose mutable state. Assigning
 * `state` or calling `updateState` replaces that object, and any read of it inside `Content` is
 * recomposed. The host wires the nullable callback fields, and taps in the UI only forward to
 * them. `state.jump` decides whether the outlined button acts as a chat entry or a follow toggle.
 * The filled award button is enabled only while `state.loadState` equals `LoadState.SUCCESS`.
 */
package pdb.app.chat.widgets

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.compose.WrapperComposeView
import unnamed.ChatUserPopupState
import unnamed.ChatUserPopupViewComposables
import unnamed.LoadState

class ChatUserPopupView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {
    /**
     * Called by the outlined button only when `state.jump` is not "chat"; while it is null, that
     * tap does nothing.
     */
    var onFollowClick: (() -> Unit)? = null
    /**
     * Receives the shown user's id and is called only in "chat" mode, and only if both
     * `state.user` and its `id` are non-null.
     */
    var onChatClick: ((userId: String) -> Unit)? = null
    /**
     * Fired by the filled button, which is disabled unless `state.loadState` is
     * `LoadState.SUCCESS`, so it cannot fire in any other load state.
     */
    var onSendAwardClick: (() -> Unit)? = null
    /**
     * Fired by a tap on the round cover image, including its small top padding, because
     * `clickable` comes before `padding` in that modifier chain.
     */
    var onAvatarClick: (() -> Unit)? = null
    /**
     * Because `Content` reads this state, every write to it schedules recomposition. The initial
     * value has a null user, so the first frame shows an empty name, an empty cover URL and none
     * of the optional tags.
     */
    private val stateHolder = mutableStateOf(ChatUserPopupState(null))
    /**
     * Plain get/set over `stateHolder`; a set replaces the whole object rather than merging
     * fields.
     */
    var state: ChatUserPopupState
        get() = stateHolder.value
        set(value) {
            stateHolder.value = value
        }

    /**
     * Read-modify-write: the transform receives the current state and its result becomes the new
     * state, which recomposes the popup.
     */
    fun updateState(action: (ChatUserPopupState) -> ChatUserPopupState) {
        state = action.invoke(state)
    }

    @OptIn(ExperimentalLayoutApi::class)
    @Composable
    override fun Content() {
        // Used both for the rounded sheet drawn in `drawBehind` and as the tint of the background
        // image, so the two surfaces share one colour.
        val sitSheetBg = colorResource(id = R.color.content_bg)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding(),
            contentAlignment = Alignment.TopStart
        ) {
            // Modifier order matters here. `drawBehind` comes after the 16dp side padding, so the
            // sheet is inset 16dp on each side. It comes before the 24dp bottom padding, so the
            // sheet still covers that bottom space. With no explicit size, `drawRoundRect` runs
            // from `topLeft` to the bottom-right corner. For example, at a width of 343px the
            // sheet starts 51px down, and at 686px it starts 102px down.
            BoxWithConstraints(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .padding(
                        start = 16.dp,
                        end = 16.dp
                    )
                    .drawBehind {
                        // Sheet background starts 51/343 of the width below the top
                        drawRoundRect(
                            color = sitSheetBg,
                            topLeft = Offset(
                                0.dp.toPx(),
                                size.width * 51 / 343
                            ),
                            cornerRadius = CornerRadius(16.dp.toPx())
                        )
                    }
                    .padding(bottom = 24.dp)
            ) {
                // The cover scales with the available width: at a `maxWidth` of 343dp it is 100dp,
                // and at 300dp it is about 87.5dp.
                val coverSize = maxWidth * (100f / 343f)
                // This works out to about 2dp at a width of 343dp, so the top gap keeps the same
                // proportion as the cover.
                val coverTopPadding = maxWidth * (2f / 343f)
                // Placed first in the box so that the column below draws on top of it; it fills
                // the width and is tinted to the sheet colour.
                Image(
                    painterResource(id = pdb.app.chat.R.drawable.bg_chat_user_sheet),
                    contentDescription = "bg",
                    modifier = Modifier.fillMaxWidth(),
                    colorFilter = ColorFilter.tint(sitSheetBg)
                )
                // Stacked over the background image because box children overlap, with each child
                // aligning itself horizontally.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Falls back to an empty string when there is no user or no cover URL; the
                    // placeholder colour fills the circle while the image loads.
                    val coverUrl = state.user?.coverUrl() ?: ""
                    AsyncImage(
                        model = coverUrl,
                        contentDescription = "cover",
                        modifier = Modifier
                            .clickable {
                                onAvatarClick?.invoke()
                            }
                            .padding(top = coverTopPadding)
                            .offset(0.5.dp)
                            .size(coverSize)
                            .clip(CircleShape)
                            .align(Alignment.CenterHorizontally),
                        placeholder = ColorPainter(colorResource(id = R.color.common_placeholder_color)),
                    )
                    // Name, tag, gender icon and region sit on one line and wrap onto further
                    // lines when they don't fit. With `Int.MAX_VALUE` items per row, only the
                    // available width limits a row.
                    FlowRow(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 12.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalArrangement = Arrangement.Top,
                        maxItemsInEachRow = Int.MAX_VALUE
                    ) {
                        // This is empty while `state.user` is null, so the text slot is still laid
                        // out but shows nothing.
                        val name = buildAnnotatedString {
                            state.user?.let {
                                append(it.name())
                            }
                        }
                        // Kept to one line and ellipsized. The 20dp horizontal padding is part of
                        // its width, which affects where the flow row wraps.
                        Text(
                            text = name,
                            modifier = Modifier
                                .padding(horizontal = 20.dp)
                                .align(Alignment.CenterVertically),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyle(
                                color = colorResource(id = R.color.gray_01),
                                fontSize = 20.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.4.sp,
                                textAlign = TextAlign.Center,
                                lineHeight = 28.sp
                            )
                        )
                        // The tag appears only for a non-null value. The first padding is a 4dp
                        // gap outside the tinted background, and the second padding is the inset
                        // inside it.
                        state.user?.mbti()?.let {
                            Text(
                                text = it,
                                modifier = Modifier
                                    .align(Alignment.CenterVertically)
                                    .padding(start = 4.dp)
                                    .background(
                                        color = colorResource(id = R.color.orange_04).copy(alpha = 0.1f),
                                        RoundedCornerShape(3.dp)
                                    )
                                    .padding(horizontal = 3.dp, vertical = 2.dp),
                                style = TextStyle(
                                    color = colorResource(id = R.color.orange_04),
                                    fontSize = 10.sp,
                                    fontWeight = FontWeight(600),
                                    letterSpacing = 0.3.sp,
                                    lineHeight = 14.sp
                                )
                            )
                        }
                        // The icon is shown only when every link from user to `picURL` is
                        // non-null; it is fitted into a 16dp square.
                        state.user?.genderStatus()?.icon?.picURL?.let {
                            AsyncImage(
                                model = it,
                                contentDescription = "gender",
                                modifier = Modifier
                                    .size(16.dp)
                                    .align(Alignment.CenterVertically),
                                placeholder = ColorPainter(colorResource(id = R.color.common_placeholder_color)),
                                contentScale = ContentScale.Fit
                            )
                        }
                        // The region text is skipped entirely when the user, the region or its
                        // wording is null.
                        state.user?.region()?.wording?.let {
                            Text(
                                text = it,
                                modifier = Modifier.align(Alignment.CenterVertically),
                                style = TextStyle(
                                    color = colorResource(id = R.color.gray_04),
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight(400),
                                    letterSpacing = 0.42.sp,
                                    lineHeight = 19.6.sp
                                )
                            )
                        }
                    }
                    // In "chat" mode the border colour is always the green one. Otherwise it is
                    // grey only for a follow status of "following" or "friends", and green for any
                    // other value, including null.
                    val followBtnColor = if (state.jump == "chat") {
                        colorResource(id = R.color.pbdgreen_04)
                    } else {
                        val followStatus = state.user?.followStatus()
                        if (followStatus == "following" || followStatus == "friends") {
                            colorResource(R.color.gray_03)
                        } else {
                            colorResource(id = R.color.pbdgreen_04)
                        }
                    }
                    // The label depends only on follow status and not on `jump`. It is shown only
                    // in the follow branch, because "chat" mode uses its own label. For example,
                    // "friends" gives the `common_following` text with a grey border and no plus
                    // icon.
                    val followBtnText = if (state.user?.followStatus() == "following"
                        || state.user?.followStatus() == "friends"
                    ) {
                        stringResource(id = pdb.app.wording.R.string.common_following)
                    } else {
                        stringResource(id = pdb.app.wording.R.string.common_un_follow)
                    }
                    // Both container colours are transparent, so only the 1dp border in
                    // `followBtnColor` outlines the button. A single button serves both modes, and
                    // its click is routed by the same `jump` check used for the colour and
                    // content.
                    Button(
                        onClick = {
                            if (state.jump == "chat") {
                                state.user?.id?.let {
                                    onChatClick?.invoke(it)
                                }
                            } else {
                                onFollowClick?.invoke()
                            }
                        },
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(top = 12.dp),
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent
                        ),
                        border = BorderStroke(1.dp, followBtnColor),
                        content = {
                            Row(
                                verticalAlignment = Alignment.Top,
                                horizontalArrangement = Arrangement.Start
                            ) {
                                // Chat mode shows the chat icon and chat label, both tinted with
                                // `followBtnColor`, which is the green one in this mode.
                                if (state.jump == "chat") {
                                    Icon(
                                        painter = painterResource(id = R.drawable.ic_chat_entry_16),
                                        contentDescription = "",
                                        tint = followBtnColor,
                                    )
                                    Text(
                                        text = stringResource(id = pdb.app.wording.R.string.common_chat),
                                        style = TextStyle(
                                            color = followBtnColor,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight(400),
                                            letterSpacing = 0.36.sp,
                                            lineHeight = 16.8.sp
                                        )
                                    )
                                } else {
                                    // This repeats the follow-status check from the colour choice,
                                    // so the plus icon appears exactly when the border is green in
                                    // follow mode.
                                    val followStatus = state.user?.followStatus()
                                    if (followStatus != "following" && followStatus != "friends") {
                                        Icon(
                                            painter = painterResource(id = R.drawable.ic_small_add_plus),
                                            contentDescription = "",
                                            tint = followBtnColor,
                                        )
                                    }

                                    Text(
                                        text = followBtnText,
                                        style = TextStyle(
                                            color = followBtnColor,
                                            fontSize = 12.sp,
                                            fontWeight = FontWeight(400),
                                            letterSpacing = 0.36.sp,
                                            lineHeight = 16.8.sp
                                        )
                                    )
                                }
                            }
                        }
                    )
                    // The enabled fill colour; the disabled state uses `pbdgreen_02` instead.
                    val btnBg = colorResource(id = R.color.pbdgreen_04)
                    // Enabled only when `loadState` is `LoadState.SUCCESS`. The 40dp top padding
                    // separates it from the outlined button above, and its inner content comes
                    // from `ChatUserPopupViewComposables.awardButtonLambda`.
                    Button(
                        onClick = {
                            onSendAwardClick?.invoke()
                        },
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(
                                start = 24.dp, top = 40.dp, end = 24.dp
                            ),
                        enabled = state.loadState == LoadState.SUCCESS,
                        shape = RoundedCornerShape(50),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = btnBg,
                            disabledContainerColor = colorResource(id = R.color.pbdgreen_02)
                        ),
                        contentPadding = PaddingValues(horizontal = 24.dp, vertical = 13.dp),
                        content = ChatUserPopupViewComposables.awardButtonLambda
                    )
                }
            }
        }
    }
}
