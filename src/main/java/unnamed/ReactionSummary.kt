/*
 * Renders a collapsible reaction panel: a header row that asks the caller to open or close it, a
 * row of reaction icons with labels and vote percentages, and a row of user comments.
 * ReactionSummary lays everything out and can run a timed highlight sequence, passing each icon's
 * state down to ReactionIconItem. SimpleReactionComment draws one comment bubble with its author's
 * avatar. Open/closed state and selection come in as parameters, and taps go back out through
 * callbacks. Apart from animation state, the only state kept here is the index of the currently
 * highlighted icon.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import kotlinx.coroutines.delay
import pdb.app.base.R
import pdb.app.network.bean.ProfileReactionIcon
import pdb.app.repo.profile.reaction.ProfileReactionSummary
import pdb.app.repo.profile.reaction.ProfileUserReaction
import pdb.app.wording.R as WordingR

/**
 * Draws one reaction icon with an optional tinted halo behind it and an optional label below.
 * needEnterAnim picks the mode. When it is null, the item is static: the halo follows isActive()
 * and the label appears only with showDetail. When it is non-null, the halo and label fade in
 * while it is true and fade out when it is false, regardless of showDetail. isActive is a lambda
 * that is read at each use during composition.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ReactionIconItem(
    modifier : Modifier, icon: ProfileReactionSummary, textColor: Color, showDetail: Boolean, isActive: () -> Boolean, needEnterAnim: Boolean? = null
) {
    Box(modifier  = modifier, contentAlignment = Alignment.TopStart) {
        // This is a fixed 60 dp square holding the halo and the icon. The label column below
        // starts 50 dp down, so it overlaps the bottom 10 dp of this box.
        Box(modifier = Modifier.size(60.dp).align(Alignment.TopCenter)) {
            if(needEnterAnim != null) {
                // The tint is recomputed only when the reaction key changes, and any key not
                // listed falls back to the same colour as "love".
                val tintColor = remember(icon.profileReaction.key) {
                    when (icon.profileReaction.key) {
                        "happy" -> Color(0xfff2d988)
                        "love" -> Color(0xfff4b76f)
                        "disappointed" -> Color(0xff96bfe2)
                        "angry" -> Color(0xffe2785e)
                        "think" -> Color(0xffc5d992)
                        else -> Color(0xfff4b76f)
                    }
                }
                // scale(2.0f) draws the halo at twice the size of the 60 dp box, so it spills past
                // the item's bounds without changing the layout.
                AnimatedVisibility(
                    visible = needEnterAnim, enter = fadeIn(tween(500)), exit = fadeOut(),
                    modifier = Modifier.size(60.dp).scale(2.0f).align(Alignment.TopCenter)
                ) {
                    Image(
                        painter = painterResource(R.drawable.bg_profile_reaction),
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize().align(Alignment.Center),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(tintColor)
                    )
                }
            } else {
                // In static mode the halo shows only for an active item, with no fade.
                if(isActive()) {
                    val tintColor = remember(icon.profileReaction.key) {
                        when (icon.profileReaction.key) {
                            "happy" -> Color(0xfff2d988)
                            "love" -> Color(0xfff4b76f)
                            "disappointed" -> Color(0xff96bfe2)
                            "angry" -> Color(0xffe2785e)
                            "think" -> Color(0xffc5d992)
                            else -> Color(0xfff4b76f)
                        }
                    }
                    Image(
                        painter = painterResource(R.drawable.bg_profile_reaction),
                        contentDescription = "",
                        modifier = Modifier.size(60.dp).scale(2.0f).align(Alignment.Center),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(tintColor)
                    )
                }
            }
            // The icon shrinks from 40 dp to 32 dp when details are shown, which leaves room for
            // the label overlapping the box's lower edge.
            AsyncImage(
                model = icon.profileReaction.image.picURL, contentDescription = "",
                modifier = Modifier.size(if (showDetail) 32.dp else 40.dp).align(Alignment.Center),
            )
        }
        // The label column appears in detail mode or in either animation state. It is 65 dp wide,
        // so a longer name scrolls via basicMarquee instead of wrapping, since maxLines is 1.
        if (showDetail || needEnterAnim != null) {
            Column(
                modifier = Modifier.width(65.dp).padding(top = 50.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // In animation mode the label fades together with the halo, and its alpha stays at
                // 1.0 while it is visible. During the fade-out needEnterAnim is false, so an
                // unselected label drops to 0.6 as it disappears.
                if (needEnterAnim != null) {
                    AnimatedVisibility(
                        visible = needEnterAnim,
                        enter = fadeIn(tween(500)), exit = fadeOut(),
                        modifier = Modifier.align(Alignment.CenterHorizontally)
                    ) {
                        Text(
                            text = I18nUtil.getTranslation(icon.profileReaction.i18n)
                                ?: icon.profileReaction.name, modifier = Modifier.basicMarquee()
                                .align(Alignment.CenterHorizontally)
                                .alpha(if (needEnterAnim != true && !isActive()) 0.6f else 1.0f),
                            maxLines = 1,
                            style = TextStyle(
                                fontSize = 10.sp,
                                lineHeight = 14.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.3.sp,
                                color = textColor,
                            )
                        )
                    }
                } else {
                    // The static label is at full opacity when active and 0.6 otherwise. The
                    // translation lookup falls back to the reaction's name when it returns null.
                    Text(
                        text = I18nUtil.getTranslation(icon.profileReaction.i18n)
                            ?: icon.profileReaction.name, modifier = Modifier.basicMarquee()
                            .align(Alignment.CenterHorizontally)
                            .alpha(if (isActive()) 1.0f else 0.6f),
                        maxLines = 1,
                        style = TextStyle(
                            fontSize = 10.sp,
                            lineHeight = 14.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.3.sp,
                            color = textColor,
                        )
                    )
                }
                // Percentages appear only outside animation mode and only when above zero, so an
                // entry at 0 shows no second text line.
                if(needEnterAnim == null) {
                    if (icon.percentage > 0) {
                        Text(
                            text = "${icon.percentage}%", modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .alpha(if (isActive()) 1.0f else 0.6f),
                            style = TextStyle(
                                fontSize = 10.sp,
                                lineHeight = 14.sp,
                                fontWeight = FontWeight(600),
                                letterSpacing = 0.3.sp,
                                color = textColor,
                            )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Lays out the header, the collapsed icon preview and the expanded panel. isOpen is owned by the
 * caller: tapping the header only calls onRequestToggle, and the panel changes once the caller
 * passes a new isOpen. When showEnterAnim is true the icons are highlighted one after another;
 * otherwise each item follows its selected flag.
 */
@Composable
fun ReactionSummary(modifier: Modifier = Modifier, isOpen: Boolean, reactionIcons: List<ProfileReactionSummary>, comments: List<ProfileUserReaction>, showVoteDetail: Boolean, showEnterAnim: Boolean, onRequestToggle: () -> Unit, onReactionIConClick: (ProfileReactionIcon) -> Unit, onCommentClick: () -> Unit) {
    Column(
        modifier = modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // clickable comes after wrapContentWidth, so the tap target covers only the centred title,
        // preview and arrow, not the full width.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 16.dp)
                .wrapContentWidth(align = Alignment.CenterHorizontally).clickable(onRequestToggle),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = if (isOpen) {
                    stringResource(WordingR.string.profile_reaction_open_title)
                } else {
                    stringResource(WordingR.string.profile_reaction_close_title)
                }, modifier = Modifier.align(Alignment.CenterVertically), style = TextStyle(
                    fontSize = 14.sp,
                    lineHeight = 19.6.sp,
                    fontWeight = FontWeight(400),
                    color = Color(0xe5ffffff),
                    letterSpacing = 0.42.sp,
                )
            )
            // The stacked icon preview is shown only while the panel is closed.
            AnimatedVisibility(
                visible = !isOpen
            ) {
                // The width fits the stack: 24 dp for the first icon plus 8 dp for each further
                // icon. For example, 5 icons give 24 + 4 × 8 = 56 dp, and an empty list is clamped
                // to 24 dp.
                Box(
                    modifier = Modifier
                        .size((24 + (reactionIcons.size - 1).coerceAtLeast(0) * 8).dp, 24.dp)
                        .align(Alignment.CenterVertically),
                ) {
                    for ((index, icon) in reactionIcons.withIndex()) {
                        // Each icon sits 8 dp right of the previous one. zIndex = size - index
                        // puts earlier icons on top, so with 3 icons index 0 gets z 3 and index 2
                        // gets z 1.
                        AsyncImage(
                            model = icon.profileReaction.image.picURL,
                            contentDescription = "",
                            modifier = Modifier.size(24.dp).zIndex((reactionIcons.size - index).toFloat()).offset((index * 8).dp),
                        )
                    }
                }
            }
            // The arrow animates to 180° when open and back to 0° when closed.
            val arrowRotate  = animateFloatAsState (if(isOpen) 180f else 0f, label = "arrow")
            Image(
                painter = painterResource(R.drawable.ic_chevron_down_duo),
                contentDescription = "",
                modifier = Modifier.align(Alignment.CenterVertically)
                    .rotate(arrowRotate.value)
            )
        }
        // curIndex is -1 before the sequence starts, 0 to size-1 while it highlights that item,
        // and equal to the size once it has finished. It resets to -1 only when reactionIcons
        // becomes a list that is not equal to the previous one.
        var curIndex by remember(reactionIcons) { mutableIntStateOf(-1) }
        if(showEnterAnim) {
            // Keyed on reactionIcons, so this runs once per list while showEnterAnim stays true and
            // is not restarted by recomposition. Example with 3 icons: index 0 is highlighted at 1.5 s, index 1 at
            // 2.5 s and index 2 at 3.5 s. At 4.5 s curIndex equals the list size, so every item
            // fades out and the loop ends.
            LaunchedEffect(reactionIcons) {
                // The half-second lead-in runs only from -1. If showEnterAnim turns false and then
                // true again with the same list, curIndex survives. The restarted effect then
                // resumes without the pause, or does nothing if the index has already reached the
                // size.
                if(curIndex < 0){
                    delay(500)
                }
                while (curIndex < reactionIcons.size) {
                    delay(1000)
                    curIndex ++
                }
            }
        }
        // The panel is composed only while open, but curIndex and the effect above sit outside it,
        // so the sequence keeps counting while the panel is closed.
        AnimatedVisibility(
            visible = isOpen
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 4.dp),
                verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // SpaceBetween spreads the items across the full width, with the first and
                    // last item at the edges.
                    for ((index, icon) in reactionIcons.withIndex()) {
                        // needEnterAnim is true only for the item at curIndex, false for every
                        // other item, and null when the sequence is off, which puts
                        // ReactionIconItem in static mode. selected is compared with true, so a
                        // null flag counts as inactive.
                        ReactionIconItem(
                            modifier = Modifier.clickable { onReactionIConClick(icon.profileReaction) },
                            icon = icon, textColor = Color(0xffffffff),
                            showDetail = showVoteDetail, isActive = { icon.selected == true },
                            needEnterAnim = if(showEnterAnim) curIndex == index else null
                        )
                    }
                }
                // The comment title and row are skipped entirely when there are no comments.
                if (comments.isNotEmpty()) {
                    Text(
                        text = stringResource(WordingR.string.profile_reaction_open_comment_title),
                        modifier = Modifier.align(
                            Alignment.CenterHorizontally
                        ).padding(top = 24.dp, bottom = 12.dp),
                        style = TextStyle(
                            fontSize = 14.sp,
                            lineHeight = 19.6.sp,
                            fontWeight = FontWeight(400),
                            textAlign = TextAlign.Center,
                            color = Color(0x99ffffff),
                            letterSpacing = 0.42.sp,
                        )
                    )
                    // One click target covers the whole row, so tapping any comment calls
                    // onCommentClick without saying which comment was tapped.
                    Row(
                        modifier = Modifier.clickable(onCommentClick), horizontalArrangement = Arrangement.spacedBy(
                            12.dp
                        ), verticalAlignment = Alignment.Top
                    ) {
                        for (comment in comments) {
                            SimpleReactionComment(
                                Modifier.weight(1f).align(Alignment.Bottom), comment
                            )
                        }
                        // Each comment takes weight 1. A lone comment gets a matching spacer, so
                        // it fills half the row's width instead of all of it, and with three
                        // comments each takes a third.
                        if (comments.size < 2) {
                            Spacer(Modifier.weight(1f))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one comment: a rounded bubble holding the reaction icon and the text, a tail image centred
 * under it, and the author's avatar below that.
 */
@Composable
fun SimpleReactionComment(modifier: Modifier, comment: ProfileUserReaction) {
    Column(
        modifier = modifier, verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row (
            modifier = Modifier.fillMaxWidth().background(Color(0x26ffffff), RoundedCornerShape(8.dp)).padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            AsyncImage(
                model = comment.profileReaction.image.picURL, contentDescription = "",
                modifier = Modifier.align(Alignment.CenterVertically).size(24.dp),
            )
            // The comment text is capped at three lines and ellipsized.
            Text(text = comment.comment, modifier = Modifier.align(Alignment.CenterVertically), overflow = TextOverflow.Ellipsis, maxLines = 3, style = TextStyle(
                fontSize = 14.sp,
                lineHeight = 19.6.sp,
                fontWeight = FontWeight(400),
                color = Color(0xe5ffffff),
                letterSpacing = 0.42.sp,
            ))
        }
        Image(
            painter = painterResource(R.drawable.ic_comment_bubble),
            contentDescription = "",
            modifier = Modifier.align(Alignment.CenterHorizontally)
        )
        // The model falls back to the default avatar drawable when user is null or coverUrl()
        // returns null, and the same drawable is shown while loading and on failure. The offset
        // shifts the avatar 16 dp left of centre.
        AsyncImage(
            model = comment.user?.coverUrl() ?: R.drawable.ic_default_avatar_none, contentDescription = "",
            modifier = Modifier.offset(x = (-16).dp).size(24.dp).clip(
                CircleShape
            ).align(Alignment.CenterHorizontally),
            placeholder = painterResource(R.drawable.ic_default_avatar_none),
            error = painterResource(R.drawable.ic_default_avatar_none),
            contentScale = ContentScale.Crop
        )
    }
}
