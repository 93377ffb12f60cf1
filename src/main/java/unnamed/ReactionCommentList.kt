/*
 * Shows a full-screen viewer for reaction comments, with one comment per page in a horizontal
 * pager, the related profile below it, a dot indicator, an optional comment input bar and an
 * overflow menu. Data flows down as a list plus callbacks, and user actions flow back up through
 * the callbacks. The pager asks for more data when the last page is shown and reports each newly
 * settled item. CommentDetail shrinks comment text until it fits and reports the fitting size
 * back, and CommentPager caches the smallest such size per item id so that revisited pages start
 * at a size that already fits.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Popup
import coil.compose.AsyncImage
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.repo.profile.ProfileItem
import pdb.app.repo.profile.reaction.BasicProfile
import pdb.app.repo.profile.reaction.ProfileUserReaction
import kotlin.math.abs

/**
 * Stacks the top bar, pager and input bar in a Column, then draws the menu overlay over them in
 * the same Box so the scrim covers the whole screen.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ReactionCommentList(
    modifier: Modifier,
    reactionCommentList: List<ProfileUserReaction>,
    startIndex: Int,
    loadState: LoadState,
    profile: ProfileItem?,
    basicProfile: BasicProfile?,
    showInputBar: Boolean,
    onRequestFinish: () -> Unit,
    onRequestComment: (String) -> Unit,
    onRequestLoad: (Int) -> Unit,
    onPagerSelected: (ProfileUserReaction) -> Unit,
    onRequestReport: () -> Unit,
    onRequestBlock: () -> Unit,
    onRequestDeleteCurrent: () -> Unit
) {
    // Shared by the more button, which sets it, and by the scrim and every menu item, which clear
    // it.
    val showPopup = remember { mutableStateOf(false) }
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            AppTopBar(
                title = {
                    Text(text = stringResource(id = R.string.components_comment))
                },
                content = {
                    AppBarComponents.BackIcon(
                        modifier = Modifier
                            .clickable(onClick = onRequestFinish)
                            .align(Alignment.CenterStart)
                            .requiredSizeIn(minWidth = 44.dp, minHeight = 44.dp),
                        color = Color.White
                    )
                    Box(modifier = Modifier
                        .padding(end = 16.dp)
                        .align(Alignment.CenterEnd)
                        .clickable {
                            // Opens the overlay that holds the scrim and the Report, Block and
                            // Delete menu.
                            showPopup.value = true
                        }) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_more),
                            contentDescription = "",
                            modifier = Modifier.size(24.dp),
                            contentScale = ContentScale.FillBounds,
                            colorFilter = ColorFilter.tint(Color.White)
                        )
                    }
                }
            )
            // pagerCount reads reactionCommentList.size each time it is called, so the page count
            // follows the list passed in on each recomposition.
            CommentPager(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth(),
                reactionCommentList = reactionCommentList,
                startIndex = startIndex,
                pagerCount = { reactionCommentList.size },
                profile = profile,
                basicProfile = basicProfile,
                onRequestLoad = onRequestLoad,
                onPagerSelected = {
                    onPagerSelected(it)
                }
            )
            // The same showInputBar flag also decides whether the menu offers Delete.
            AnimatedVisibility(visible = showInputBar) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    modifier = Modifier
                        .navigationBarsPadding()
                        .padding(start = 24.dp, end = 24.dp, bottom = 24.dp)
                ) {
                    // Remembered inside the AnimatedVisibility content, so the typed text is
                    // dropped once the bar finishes hiding and leaves composition.
                    val inputText = remember { mutableStateOf(TextFieldValue("")) }
                    val keyboardController = LocalSoftwareKeyboardController.current
                    val coroutineScope = rememberCoroutineScope()
                    // The field lifts 4dp while the keyboard is open, and its Done action is
                    // empty, so a comment can only be sent through the icon below.
                    TextField(
                        value = inputText.value,
                        onValueChange = {
                            inputText.value = it
                        },
                        modifier = Modifier
                            .offset(y = (if (WindowInsets.isImeVisible) -4 else 0).dp)
                            .defaultMinSize(minHeight = 36.dp)
                            .weight(1f),
                        textStyle = TextStyle(
                            fontSize = 16.sp,
                            lineHeight = 22.4.sp,
                            fontWeight = FontWeight(400),
                            color = Color(0xFFFFFFFF),
                            letterSpacing = 0.48.sp,
                        ),
                        placeholder = {
                            Text(text = stringResource(id = R.string.components_comment))
                        },
                        shape = RoundedCornerShape(18.dp),
                        colors = TextFieldDefaults.colors(
                            cursorColor = colorResource(R.color.pbdgreen_04),
                            disabledContainerColor = colorResource(R.color.window_bg),
                            focusedContainerColor = Color(0x26FFFFFF),
                            unfocusedContainerColor = Color(0x26FFFFFF),
                            errorContainerColor = Color(0x26FFFFFF),
                            focusedIndicatorColor = Color.Transparent,
                            unfocusedIndicatorColor = Color.Transparent
                        ),
                        keyboardOptions = KeyboardOptions(
                            autoCorrect = false,
                            keyboardType = KeyboardType.Text,
                            imeAction = ImeAction.Done
                        ),
                        keyboardActions = KeyboardActions(onDone = { }),
                        maxLines = 3
                    )
                    // The send icon is only shown while the keyboard is visible, so closing the
                    // keyboard also hides the way to send.
                    AnimatedVisibility(
                        visible = WindowInsets.isImeVisible,
                        modifier = Modifier
                            .align(Alignment.Bottom)
                            .padding(bottom = 4.dp)
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_more),
                            contentDescription = "",
                            modifier = Modifier
                                .size(24.dp)
                                .clickable {
                                    // The text is passed exactly as typed, with no trimming or
                                    // emptiness check, and the field is cleared right after the
                                    // callback returns.
                                    onRequestComment(inputText.value.text)
                                    inputText.value = TextFieldValue("")
                                    coroutineScope.launch {
                                        // hide() is called on the null-safe controller, so nothing
                                        // happens when no software keyboard controller is
                                        // available.
                                        keyboardController?.hide()
                                    }
                                }
                        )
                    }
                }
            }
        }
        // The scrim and the popup sit in one AnimatedVisibility, so they fade in and out together.
        AnimatedVisibility(
            visible = showPopup.value,
            modifier = Modifier.fillMaxSize(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Dims the whole screen, and a tap anywhere outside the menu closes the overlay
            // without invoking any callback.
            Spacer(
                Modifier
                    .fillMaxSize()
                    .background(Color(0x73000000))
                    .clickable {
                        showPopup.value = false
                    }
            )
            // the menu sits below the top bar, so the status bar height is added to the offset
            Popup(
                alignment = Alignment.TopEnd,
                offset = IntOffset(dp2px(-20), dp2px(56) + PullDimens.statusBarHeight())
            ) {
                Column {
                    // Each menu item closes the overlay before invoking its callback, so the menu
                    // is already dismissed when the action runs.
                    Text(text = "Report", modifier = Modifier.clickable {
                        showPopup.value = false
                        onRequestReport()
                    })
                    Text(text = "Block", modifier = Modifier.clickable {
                        showPopup.value = false
                        onRequestBlock()
                    })
                    // Delete is only offered when showInputBar is true.
                    if (showInputBar) {
                        Text(text = "Delete", modifier = Modifier.clickable {
                            showPopup.value = false
                            onRequestDeleteCurrent()
                        })
                    }
                }
            }
        }
    }
}

/**
 * Hosts the HorizontalPager, followed by RelatedProfile and Indicator in the caller's Column, and
 * drives paging through a LaunchedEffect.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ColumnScope.CommentPager(
    modifier: Modifier,
    reactionCommentList: List<ProfileUserReaction>,
    startIndex: Int,
    pagerCount: () -> Int = { reactionCommentList.size },
    profile: ProfileItem?,
    basicProfile: BasicProfile?,
    onRequestLoad: (Int) -> Unit,
    onPagerSelected: (ProfileUserReaction) -> Unit
) {
    // initialPage only applies when the state is first created, while the pageCount lambda is read
    // again on each use, so a longer list adds pages without a new state.
    val pagerState = rememberPagerState(initialPage = startIndex, pageCount = { pagerCount() })
    // A plain map rather than snapshot state, so writing to it causes no recomposition; it is read
    // through the fontSize lambda when a page composes, and it outlives single pages because it is
    // remembered at the pager level.
    val fontSizeMap = remember {
        mutableMapOf<String, Int>()
    }
    HorizontalPager(
        state = pagerState,
        modifier = modifier
    ) { index ->
        val item = reactionCommentList.getOrNull(index)
        // When the list has no entry for this page index, a loading indicator is shown instead,
        // and its error click asks for data again at the current page.
        if (item == null) {
            Box(modifier = Modifier.fillMaxSize()) {
                PagingWidgets.loadState(
                    modifier = Modifier.align(Alignment.Center),
                    state = LoadState.LOADING,
                    onErrorClick = {
                        onRequestLoad(pagerState.currentPage)
                    }
                )
            }
        } else {
            // fontSize falls back to 24 until CommentDetail has reported a size that fits for this
            // item id.
            CommentDetail(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 32.dp, end = 32.dp, top = 56.dp),
                reactionIconUrl = item.profileReaction.image.picURL,
                fontSize = {
                    fontSizeMap[item.id] ?: 24
                },
                comment = item.comment,
                userName = item.user?.name() ?: "",
                userIconUrl = item.user?.coverUrl() ?: R.drawable.ic_default_avatar_none,
                onRequestToUser = {

                },
                onTextSizeAccept = {
                    val value = fontSizeMap[item.id]
                    if (value == null || value > it) {
                        // Only smaller sizes are stored, so the entry keeps the smallest size that
                        // fitted; for example, with 18 stored, a later report of 20 is ignored.
                        fontSizeMap[item.id] = it
                    }
                }
            )
        }
    }
    // Each field prefers basicProfile, then falls back to profile, and then to an empty string or
    // the default profile image.
    RelatedProfile(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 32.dp, vertical = 16.dp),
        cover = basicProfile?.cover ?: R.drawable.img_default_profile,
        title = basicProfile?.title ?: (profile?.title() ?: ""),
        subtitle = basicProfile?.subtitle ?: (profile?.desc(LocalContext.current) ?: "")
    )
    // current and pageCount are read from pagerState, so the dots move as the pager settles.
    Indicator(
        modifier = Modifier
            .align(Alignment.CenterHorizontally)
            .padding(top = 16.dp, bottom = 32.dp),
        current = pagerState.currentPage,
        total = pagerState.pageCount
    )
    // Runs again whenever the current page or the page count changes; for example, with 10 pages,
    // reaching page 9 gives 9 >= 9 and requests a load, and once the list grows to 20, page 9 no
    // longer triggers one.
    LaunchedEffect(pagerState.currentPage, pagerState.pageCount) {
        if (pagerState.currentPage >= pagerState.pageCount - 1) {
            onRequestLoad(pagerState.currentPage)
        }
        // The selection callback runs after the load check and is skipped when no item exists at
        // the current page.
        onPagerSelected(reactionCommentList.getOrNull(pagerState.currentPage) ?: return@LaunchedEffect)
    }
}

/**
 * Shows a cover image with a bold title and an optional smaller subtitle, all vertically centred
 * in one row.
 */
@Composable
fun RelatedProfile(
    modifier: Modifier = Modifier,
    cover: Any,
    title: String,
    subtitle: String?,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // cover is typed Any, so it can be a URL or a drawable resource id, and the default
        // profile image is shown while loading and on error.
        AsyncImage(
            model = cover,
            contentDescription = "",
            modifier = Modifier
                .size(72.dp)
                .align(Alignment.CenterVertically)
                .clip(RoundedCornerShape(8)),
            placeholder = painterResource(R.drawable.img_default_profile),
            error = painterResource(R.drawable.img_default_profile),
            contentScale = ContentScale.Crop
        )
        Column(
            modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 22.4.sp,
                    fontWeight = FontWeight(600),
                    color = Color(0xE5FFFFFF),
                    letterSpacing = 0.48.sp,
                )
            )
            // Only null hides the subtitle; an empty string still produces an empty Text that
            // takes up spacing.
            if (subtitle != null) {
                Text(
                    text = subtitle,
                    style = TextStyle(
                        fontSize = 12.sp,
                        lineHeight = 16.8.sp,
                        fontWeight = FontWeight(400),
                        color = Color(0x99FFFFFF),
                        letterSpacing = 0.24.sp,
                    )
                )
            }
        }
    }
}

/**
 * Shows the reaction icon and the author's name and avatar in a header row, then the comment text,
 * which fills the remaining space and shrinks until it fits.
 */
@Composable
fun CommentDetail(
    modifier: Modifier,
    reactionIconUrl: Any,
    fontSize: () -> Int = { 24 },
    comment: String,
    userName: String,
    userIconUrl: Any,
    onRequestToUser: () -> Unit,
    onTextSizeAccept: (Int) -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.Top) {
            AsyncImage(
                model = reactionIconUrl,
                contentDescription = "",
                modifier = Modifier.size(72.dp)
            )
            // The weighted Spacer and Box split the width left after the two images equally, so
            // the name takes at most half of it and ends at the right edge, next to the avatar.
            Spacer(Modifier.weight(1f))
            Box(modifier = Modifier
                .weight(1f)
                .align(Alignment.CenterVertically)) {
                Text(
                    text = userName,
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .padding(end = 6.dp)
                        .clickable(onClick = onRequestToUser),
                    style = TextStyle(
                        fontSize = 16.sp,
                        lineHeight = 22.4.sp,
                        fontWeight = FontWeight(400),
                        color = Color(0x99FFFFFF),
                        letterSpacing = 0.48.sp,
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
            // The avatar and the name share onRequestToUser, so a tap on either one triggers it.
            AsyncImage(
                model = userIconUrl,
                contentDescription = "",
                modifier = Modifier
                    .size(24.dp)
                    .clip(CircleShape)
                    .align(Alignment.CenterVertically)
                    .clickable(onClick = onRequestToUser),
                placeholder = painterResource(R.drawable.ic_default_avatar_none),
                error = painterResource(R.drawable.ic_default_avatar_none),
                contentScale = ContentScale.Crop
            )
        }
        // Keyed on the fontSize lambda instance, so a new lambda resets the target size to its
        // current value, while recompositions that pass the same instance keep the size that has
        // already been shrunk.
        val textSize = remember(fontSize) { mutableIntStateOf(fontSize()) }
        // The drawn size animates toward textSize, so each 2sp step is animated rather than
        // applied at once.
        val animateSize = animateIntAsState(targetValue = textSize.intValue, label = "")
        Text(
            text = comment,
            style = TextStyle(
                fontSize = animateSize.value.sp,
                fontWeight = FontWeight(400),
                color = Color(0xE5FFFFFF)
            ),
            modifier = Modifier.fillMaxSize(),
            onTextLayout = {
                // shrink the text until it fits, but not below 10sp
                if (it.hasVisualOverflow) {
                    // Each overflowing layout drawn at the target lowers the target by 2sp, so 24
                    // goes to 22, 20 and so on down to 10. At 10 the value no longer changes, so
                    // the text is left overflowing.
                    if (animateSize.value == textSize.intValue) {
                        // Waiting for the animation to reach the target keeps intermediate frames,
                        // which may still overflow, from lowering the target again before the
                        // previous step has been drawn.
                        textSize.intValue = (textSize.intValue - 2).coerceAtLeast(10)
                    }
                } else {
                    // Reports the target size, which can differ from the size drawn in this frame
                    // while an animation is still running.
                    onTextSizeAccept(textSize.intValue)
                }
            }
        )
    }
}

/**
 * Draws at most five dots for the pager, with the dot sizes shrinking by their distance from the
 * selected dot, so longer lists show a window that slides along with the current page.
 */
@Composable
fun Indicator(
    modifier: Modifier,
    current: Int,
    total: Int
) {
    // Indexed by the distance from the selected dot, which is at most 4 because at most five dots
    // are shown: 8dp at the selected dot, 6dp next to it and 4dp further out.
    val dps = remember { arrayOf(8.dp, 6.dp, 4.dp, 4.dp, 4.dp) }
    // A total of zero gives no dots at all.
    val visibleCount = remember(total) { total.coerceAtMost(5) }
    // position of the highlighted dot among the visible dots
    val selectedIndex = remember(current, total) {
        // l is the number of pages after the current one; for example, with total 10 and current
        // 5, l is 4, so the selected dot is index 2 and the sizes are 4, 6, 8, 6, 4, while current
        // 8 gives l = 1 and index 5 - 1 - 1 = 3.
        val l = total - (current + 1)
        if (l > 2 && current > 2) 2
        else if (current < 3) current
        else if (l < 5) total.coerceAtMost(5) - 1 - l
        else current % 5
    }
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Only the selected dot is drawn at full opacity, and the others use half alpha.
        for (i in 0 until visibleCount) {
            Box(modifier = Modifier
                .size(dps[abs(i - selectedIndex)])
                .align(Alignment.CenterVertically)
                .clip(CircleShape)
                .background(if (i == selectedIndex) Color.White else Color.White.copy(0.5f)))
        }
    }
}
