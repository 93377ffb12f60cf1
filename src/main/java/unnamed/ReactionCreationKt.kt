/*
 * Builds the screen where a user picks a reaction icon for a profile, writes a comment, confirms
 * it, and browses or deletes their earlier reactions. ReactionCreationScreen holds only UI state:
 * the typed text and the current popup target. Everything else comes in as parameters, and every
 * action goes back out through callbacks. Its list stacks the icon row, the input section, the
 * history entries, a load-state footer and a bottom inset, and ListLoad watches the same scroll
 * state to ask for more. ReactionCommentHistory draws one history card and turns a tap on its more
 * icon into a root-relative offset for the screen's delete popup.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.base.router.Router
import app.base.ui.popup.MenuPopup
import app.base.ui.popup.PopupMenuCP
import pdb.app.compose.ListLoad
import pdb.app.network.bean.ProfileReactionIcon
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.repo.profile.reaction.ProfileReactionSummary
import pdb.app.repo.profile.reaction.ProfileUserReaction
import pdb.app.wording.R as WordingR

/**
 * The confirm button is enabled only while confirmState is not LOADING and activeKey is non-empty.
 * The delete popup opens only after a history entry reports a target through onPopupOffset.
 */
@Composable
fun ReactionCreationScreen(
    modifier: Modifier,
    reactionIcons: List<ProfileReactionSummary>,
    activeKey: String?,
    commentHistories: List<ProfileUserReaction>,
    commentLoadState: LoadState,
    confirmState: LoadState,
    basicProfile: BasicProfile?,
    showTurnOffMeTime: Boolean,
    onRequestFinish: () -> Unit,
    onPickReaction: (ProfileReactionIcon) -> Unit,
    onRequestConfirm: (TextFieldValue) -> Unit,
    onRequestDelete: (ProfileUserReaction) -> Unit,
    onRequestShowTurnOfMeTime: () -> Unit,
    onRequestLoadMore: (Boolean) -> Unit,
    onInputChanged: (String) -> Unit
) {
    // Pairs the popup's root-relative anchor with the reaction the menu acts on, and null means no
    // menu. An item callback sets it, and a scrim tap, the popup's dismiss request or a menu click
    // clears it.
    var showPopupOffset by remember { mutableStateOf<Pair<Offset, ProfileUserReaction>?>(null) }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart,
    ) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The text is remembered in the Column, above the LazyColumn, so it is not lost when
            // the input item scrolls away. It is handed down as a MutableState so the input
            // section writes it and the confirm button reads the same value.
            val inputText = remember { mutableStateOf(TextFieldValue("")) }
            // Keying on confirmState and activeKey rebuilds the derived state whenever either
            // parameter changes. Example: confirmState LOADING gives false, and a non-LOADING
            // state with activeKey "" or null also gives false.
            val enableConfirm = remember(confirmState, activeKey) {
                derivedStateOf {
                    confirmState != LoadState.LOADING && !activeKey.isNullOrEmpty()
                }
            }
            AppTopBar(
                modifier = Modifier,
                title = {
                    Text(
                        text = stringResource(WordingR.string.reaction_profile_reaction),
                        modifier = Modifier.fillMaxWidth(),
                        style = TextStyle(
                            color = colorResource(R.color.gray_01),
                            fontSize = 16.sp,
                            fontWeight = FontWeight(700),
                            textAlign = TextAlign.Center,
                        ),
                    )
                },
                content = {
                    AppBarComponents.BackIcon(
                        modifier = Modifier
                            .clickable { onRequestFinish() }
                            .align(Alignment.CenterStart)
                            .requiredSizeIn(minWidth = 44.dp, minHeight = 44.dp),
                    )
                    Box(
                        modifier = Modifier
                            .padding(end = 16.dp)
                            .align(Alignment.CenterEnd)
                            .alpha(if (enableConfirm.value) 1f else 0.3f)
                            .appClickable {
                                // The alpha above only dims the button, and this check is what
                                // keeps a tap from confirming while it is disabled. The whole
                                // TextFieldValue is sent, not just its string.
                                if (enableConfirm.value) {
                                    onRequestConfirm(inputText.value)
                                }
                            },
                    ) {
                        Text(
                            text = stringResource(WordingR.string.common_confirm),
                            modifier = Modifier.align(Alignment.CenterEnd),
                            style = TextStyle(
                                fontSize = 14.sp,
                                lineHeight = 19.6.sp,
                                fontWeight = FontWeight(600),
                                color = colorResource(R.color.pbdgreen_04),
                                textAlign = TextAlign.Center,
                                letterSpacing = 0.42.sp,
                            ),
                        )
                    }
                }
            )
            // The same state object goes to the LazyColumn and to ListLoad below, so both work
            // from one scroll position.
            val lazyState = rememberLazyListState()
            LazyColumn(
                state = lazyState,
            ) {
                // contentType tags let the lazy list reuse compositions only between items of the
                // same kind.
                item(
                    contentType = "icons"
                ) {
                    ReactionIconsRow(
                        reactionIcons = reactionIcons,
                        onPickReaction = onPickReaction,
                        activeKey = activeKey
                    )
                }

                item(
                    contentType = "input"
                ) {
                    ReactionInputSection(
                        onInputChanged = onInputChanged,
                        showTurnOffMeTime = showTurnOffMeTime,
                        profile = basicProfile,
                        onRequestShowTurnOfMeTime = onRequestShowTurnOfMeTime,
                        inputText = inputText
                    )
                }

                // Each entry reports its popup target through this callback, and a new report
                // replaces whatever target was stored before.
                items(commentHistories) { reaction ->
                    ReactionItem(
                        reaction = reaction,
                        profile = basicProfile,
                        onPopupOffset = {
                            showPopupOffset = it
                        }
                    )
                }

                item {
                    // Passing true here and false from ListLoad lets the caller tell a tap on the
                    // error state apart from a scroll-driven load request.
                    PagingWidgets.loadState(
                        modifier = Modifier.fillMaxWidth(),
                        state = commentLoadState,
                        onErrorClick = { onRequestLoadMore(true) }
                    )
                }

                // The spacer is as tall as the navigation bar inset, so the footer can scroll
                // clear of the system bar.
                item {
                    Spacer(modifier = Modifier.navigationBarsPadding())
                }
            }

            ListLoad(
                listState = lazyState,
                onRequestLoadMore = {
                    onRequestLoadMore(false)
                }
            )
        }

        // The scrim and popup are declared after the Column inside the same Box, so they draw
        // above the list. Destructuring the pair gives the anchor offset and the reaction to
        // delete.
        showPopupOffset?.let { (offset, comment) ->
            Box(modifier = Modifier
                .fillMaxSize()
                .background(color = Color.Black.copy(alpha = 0.45f))
                .appClickable {
                    showPopupOffset = null
                }
            )
            // The Popup is aligned to the Box's top-end and then shifted by the anchor. Example:
            // an anchor of (280.7, 140.2) becomes IntOffset(280, 140), because toInt drops the
            // fractions.
            Popup(
                alignment = Alignment.TopEnd,
                offset = IntOffset(offset.x.toInt(), offset.y.toInt()),
                onDismissRequest = {
                    showPopupOffset = null
                }
            ) {
                // The menu has a single item, so onClick does not look at which one was chosen. It
                // deletes the captured reaction and then closes the menu.
                PopupMenuCP(
                    menus = listOf(
                        MenuPopup.MenuItem(
                            id = 0,
                            text = stringResource(WordingR.string.common_delete),
                            icon = R.drawable.ic_delete_bin,
                            color = colorResource(R.color.sematic_error).toArgb(),
                        )
                    ),
                    onClick = {
                        onRequestDelete(comment)
                        showPopupOffset = null
                    }
                )
            }
        }
    }

}

/**
 * Lays out one reaction card from top to bottom: a header with the formatted creation time and a
 * more icon, the reaction icon, the comment text, and a tappable author row that routes to
 * profileId. onRequestShowPopup receives the more icon's position in root coordinates plus a fixed
 * shift.
 */
@Composable
fun ReactionCommentHistory(
    modifier: Modifier,
    iconImageModel: Any,
    comment: String,
    createdAt: Long,
    profileCover: Any,
    profileTitle: String,
    profileSubtitle: String?,
    profileId: String,
    onRequestShowPopup: (Offset) -> Unit,
) {
    val context = LocalContext.current
    // Holds the more icon's latest layout coordinates, refreshed on every placement. It is null
    // until the first layout, so a tap before then does nothing.
    var coordinates by remember { mutableStateOf<LayoutCoordinates?>(value = null) }
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The time is formatted again only when createdAt changes. The context captured when
            // the composable was first built is the one used.
            val createdAtText = remember(createdAt) {
                DateFormatter.format(
                    context = context,
                    timestamp = createdAt,
                )
            }
            Text(
                text = createdAtText,
                style = TextStyle(
                    fontSize = 20.sp,
                    lineHeight = 28.sp,
                    fontWeight = FontWeight(600),
                    color = colorResource(R.color.gray_01),
                    letterSpacing = 0.6.sp,
                ),
                modifier = Modifier.weight(1f)
            )
            Image(
                painter = painterResource(R.drawable.ic_more),
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp)
                    .appClickable {
                        // Example: with the icon at root (320, 100) and 20.toPx giving 40, the
                        // reported anchor is (280, 140).
                        coordinates?.let {
                            // Popup anchor: the icon's root position shifted left and down
                            onRequestShowPopup(
                                it.localToRoot(Offset.Zero) + Offset((-20).toPx(context).toFloat(), 20.toPx(context).toFloat())
                            )
                        }
                    }
                    .onGloballyPositioned {
                        coordinates = it
                    },
                contentScale = ContentScale.FillBounds,
            )
        }
        AsyncImage(
            model = iconImageModel,
            contentDescription = "",
            modifier = Modifier
                .padding(
                    top = 16.dp,
                    bottom = 4.dp,
                )
                .size(48.dp)
        )
        Text(
            text = comment,
            style = TextStyle(
                fontSize = 16.sp,
                lineHeight = 22.4.sp,
                fontWeight = FontWeight(400),
                color = colorResource(R.color.gray_02),
                letterSpacing = 0.48.sp,
            ),
        )
        // The entire author row is tappable, and any tap on it opens the profile for profileId
        // through Router.
        Row(
            modifier = Modifier
                .padding(
                    top = 16.dp,
                )
                .appClickable {
                    Router.toProfile(id = profileId)
                },
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The same default image is used as the placeholder while loading and as the fallback
            // when loading fails.
            AsyncImage(
                model = profileCover,
                contentDescription = "",
                modifier = Modifier
                    .size(48.dp)
                    .align(Alignment.CenterVertically)
                    .clip(RoundedCornerShape(8)),
                error = painterResource(id = R.drawable.img_default_profile),
                placeholder = painterResource(id = R.drawable.img_default_profile),
                contentScale = ContentScale.Crop,
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .align(alignment = Alignment.CenterVertically),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = profileTitle,
                    style = TextStyle(
                        fontSize = 14.sp,
                        lineHeight = 19.6.sp,
                        fontWeight = FontWeight(600),
                        color = colorResource(R.color.gray_03),
                        letterSpacing = 0.42.sp
                    ),
                )
                // When the subtitle is null, its Text is left out entirely, so the title sits
                // alone and is vertically centred beside the cover.
                if (profileSubtitle != null) {
                    Text(
                        text = profileSubtitle,
                        style = TextStyle(
                            fontSize = 12.sp,
                            lineHeight = 16.8.sp,
                            fontWeight = FontWeight(400),
                            color = colorResource(R.color.gray_04),
                            letterSpacing = 0.24.sp,
                        ),
                    )
                }
            }
        }
    }
}
