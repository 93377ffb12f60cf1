/*
 * Draws a clickable profile row: a cropped cover image, a title with an optional description, an
 * optional right-hand column, a one-line analysis quote or a hint in its place, and an optional
 * divider. The first overload paints its container colour in a Box and passes fixed values to the
 * second, which does all the layout. A pager-style caller hands in mbti, enneagram and isCompact;
 * the second overload works out, from vote, isNeedReveal and the type strings, which parts of the
 * right column appear. Remembered state is local to each composition: a font size that shrinks
 * after layout, and an overflow flag that changes the quote's row weighting.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.wording.R as WordingR

/**
 * The card on [containerColor] (today's personality pager): the enneagram shows only with
 * [showEnneagram], the title ellipsizes after [maxLines], and [isCompact] narrows the side padding.
 */
@Composable
internal fun ProfileCard(
    coverModel: Any,
    title: String,
    description: String?,
    mbti: String?,
    enneagram: String?,
    vote: Int,
    topAnalysis: String?,
    coverSize: Dp,
    containerColor: Color,
    isCompact: Boolean,
    showEnneagram: Boolean,
    showDivider: Boolean,
    maxLines: Int,
    onClick: () -> Unit,
) {
    // The Box paints containerColor, so the inner card gets needBg = false and its own background
    // stays transparent over it. Compact mode gives 16dp side padding and the default gives 24dp.
    Box(modifier = Modifier.background(containerColor)) {
        // isNeedReveal is left at its default of false, so this path never shows the reveal label.
        // When showEnneagram is false, takeIf turns the enneagram into null and the xwx line is
        // skipped.
        ProfileCard(
            coverModel,
            title,
            description,
            MBTI = mbti,
            xwx = enneagram.takeIf { showEnneagram },
            vote = vote,
            analysis = topAnalysis,
            coverSize = coverSize,
            showDivider = showDivider,
            needBg = false,
            horizontalPadding = if (isCompact) 16.dp else 24.dp,
            titleMaxLine = maxLines,
            onClick = onClick,
        )
    }
}

/**
 * Several defaults are derived from other arguments: showVote is true only when vote > 0, so vote
 * = 0 hides the vote line, and onRevealClick falls back to onClick. A caller that passes neither
 * reveal flag nor types gets no right-hand column at all.
 */
@Composable
internal fun ProfileCard(
    coverModel: Any,
    title: String,
    description: String?,
    MBTI: String?,
    xwx: String?,
    vote: Int,
    analysis: String?,
    isNeedReveal: Boolean = false,
    showWaterMark: Boolean = false,
    coverSize: Dp = 72.dp,
    MBTIColor: Color = colorResource(R.color.orange_04),
    showDivider: Boolean = true,
    needBg: Boolean = true,
    showVote: Boolean = vote > 0,
    horizontalPadding: Dp = 24.dp,
    titleMaxLine: Int = 2,
    onClick: () -> Unit,
    onRevealClick: () -> Unit = onClick,
) {
    // The whole column is clickable, so taps on the text, the quote row or the divider padding all
    // call onClick. The reveal label has its own clickable, which takes taps within its bounds.
    Column(
        modifier = Modifier
            .background(if (needBg) colorResource(R.color.content_bg) else Color.Transparent)
            .clickable { onClick() },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The watermark sits above the main row with a fixed 24dp start inset; it does not follow
        // horizontalPadding.
        if (showWaterMark) {
            Image(
                painter = painterResource(id = R.drawable.img_profile_watermark),
                contentDescription = "pdb app watermark",
                modifier = Modifier.padding(start = 24.dp, top = 4.dp)
            )
        }
        // The Row's children share its width in this order: the cover first, then the optional
        // right column, then the weighted text column, which gets whatever is left.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Modifier order matters here. The padding comes first, so the border is drawn inside
            // it. The 0.25dp inner padding then keeps the image inside that border, and the clip
            // rounds the image itself. With coverSize = 72dp the image takes 72dp and the bordered
            // box takes 72.5dp. The same default drawable shows while the image loads, after a
            // load error, and when Coil receives a null model.
            AsyncImage(
                model = coverModel,
                contentDescription = "profile cover",
                modifier = Modifier
                    .padding(start = horizontalPadding)
                    .border(width = 0.5f.dp, color = colorResource(R.color.gray_06), shape = RoundedCornerShape(8.dp))
                    .padding(0.25f.dp)
                    .width(coverSize)
                    .height(coverSize)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
                error = painterResource(id = R.drawable.img_default_profile),
                placeholder = painterResource(id = R.drawable.img_default_profile),
                fallback = painterResource(id = R.drawable.img_default_profile)
            )
            // weight(1f) makes this column measure after the unweighted siblings, so a long title
            // wraps or ellipsizes rather than pushing the right column off screen.
            Column(
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 16.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The title is cut with an ellipsis after titleMaxLine lines; the default is 2,
                // and the first overload passes its maxLines.
                Text(
                    text = title,
                    style = TextStyle(
                        fontSize = 16.sp,
                        fontWeight = FontWeight(600),
                        color = colorResource(R.color.gray_01),
                        lineHeight = 22.4.sp,
                        letterSpacing = 0.48.sp
                    ),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = titleMaxLine
                )
                // Only null skips the description. An empty string still adds a blank one-line
                // Text and the 4dp spacing that comes with it.
                if (description != null) {
                    Text(
                        text = description,
                        style = TextStyle(
                            fontSize = 12.sp,
                            fontWeight = FontWeight(400),
                            color = colorResource(R.color.gray_03),
                            lineHeight = 16.8.sp,
                            letterSpacing = 0.24.sp
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }
            // The right column appears if any of its four sources is present. The type strings use
            // isNullOrEmpty here, while the inner checks test only for null.
            if (showVote || isNeedReveal || !MBTI.isNullOrEmpty() || !xwx.isNullOrEmpty()) {
                Column(
                    modifier = Modifier
                        .defaultMinSize(minWidth = 58.dp)
                        .align(Alignment.CenterVertically),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // The vote count is formatted by formatCount and inserted as the argument of
                    // the wording string.
                    if (showVote) {
                        Text(
                            text = stringResource(
                                WordingR.string.profile_x_pdb_votes,
                                vote.formatCount(),
                            ),
                            style = TextStyle(
                                fontSize = 10.sp,
                                fontWeight = FontWeight(400),
                                color = colorResource(R.color.gray_04),
                                textAlign = TextAlign.Center,
                                lineHeight = 14.sp,
                                letterSpacing = 0.3.sp
                            ),
                            modifier = Modifier
                                .align(Alignment.CenterHorizontally)
                                .padding(horizontal = 8.dp)
                        )
                    }
                    // While reveal is needed, the reveal label takes the place of both the MBTI
                    // and xwx lines, even when those are non-null. The vote line can still show
                    // above it.
                    if (isNeedReveal) {
                        // The font size is remembered across recompositions and starts at 12sp.
                        // Each layout that overflows lowers it, and it stays lowered while this
                        // composable remains in composition.
                        var fontSize by remember { mutableFloatStateOf(12f) }
                        Text(
                            text = stringResource(
                                withABTestResult("blurProfileLock", "newProfileMbtiCP") {
                                    // A missing or non-String "action" value gives null through
                                    // the safe cast, which falls to the confirm wording.
                                    val action = getNestedValue("action") as? String
                                    // Only the two exact action values choose the v3 label; every
                                    // other value, null included, chooses the confirm label.
                                    if (action == "direct" || action == "partialConfirm") {
                                        WordingR.string.profile_reveal_action_ad_v3
                                    } else {
                                        WordingR.string.profile_reveal_action_ad_confirm
                                    }
                                }
                            ),
                            style = TextStyle(
                                fontSize = fontSize.sp,
                                fontWeight = FontWeight(600),
                                color = colorResource(R.color.orange_04),
                                textAlign = TextAlign.Center,
                            ),
                            modifier = Modifier
                                .padding(horizontal = horizontalPadding)
                                .width(64.dp)
                                .align(Alignment.CenterHorizontally)
                                .clickable { onRevealClick() },
                            onTextLayout = {
                                // shrink the label until it fits in two lines
                                if (it.lineCount > 2) {
                                    // Each reduction triggers another layout at 90% of the
                                    // previous size. For example, 12sp becomes 10.8sp, then
                                    // 9.72sp, and this repeats until lineCount is 2 or less within
                                    // the fixed 64dp width.
                                    fontSize *= 0.9f
                                }
                            })
                    } else {
                        // This uses a plain null check, so an empty MBTI that reached this column
                        // because a vote was shown still adds an empty 20sp line.
                        if (MBTI != null) {
                            // The MBTI text uses MBTIColor, which defaults to orange_04. It also
                            // gets a 64dp minimum width so short strings stay centred over the
                            // same span as the xwx line.
                            Text(
                                text = MBTI,
                                style = TextStyle(
                                    fontSize = 20.sp,
                                    fontWeight = FontWeight(600),
                                    color = MBTIColor,
                                    lineHeight = 28.sp,
                                    letterSpacing = 0.6.sp
                                ),
                                textAlign = TextAlign.Center,
                                modifier = Modifier
                                    .padding(horizontal = horizontalPadding)
                                    .defaultMinSize(minWidth = 64.dp)
                                    .align(Alignment.CenterHorizontally)
                            )
                        }
                        // When the first overload is used, xwx is already null whenever
                        // showEnneagram is false.
                        if (xwx != null) {
                            // The xwx line has the same padding and minimum width as the MBTI
                            // line, so both centre on a shared column.
                            Text(
                                text = xwx,
                                style = TextStyle(
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight(400),
                                    color = colorResource(R.color.gray_03),
                                    textAlign = TextAlign.Center,
                                    lineHeight = 16.8.sp,
                                    letterSpacing = 0.24.sp
                                ),
                                modifier = Modifier
                                    .padding(horizontal = horizontalPadding)
                                    .defaultMinSize(minWidth = 64.dp)
                                    .align(Alignment.CenterHorizontally)
                            )
                        }
                    }
                }
            }
        }
        // A null or empty analysis shows a fixed hint on a faint gray gradient in place of the
        // quoted text.
        if (analysis.isNullOrEmpty()) {
            // The padding is applied before the background, so the gradient chip is inset from the
            // card edges by horizontalPadding. The inner 8dp and 1.5dp padding then space the hint
            // text inside the chip.
            Text(
                modifier = Modifier
                    .padding(start = horizontalPadding, top = 8.dp, end = horizontalPadding)
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                colorResource(id = R.color.gray_05).copy(alpha = 0.1f),
                                colorResource(id = R.color.gray_05).copy(alpha = 0.02f),
                            )
                        ),
                        shape = RoundedCornerShape(4.dp),
                    )
                    .padding(horizontal = 8.dp, vertical = 1.5f.dp),
                text = stringResource(WordingR.string.profile_default_analysis_hint),
                style = TextStyle(
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    color = colorResource(R.color.gray_05),
                    lineHeight = 16.8.sp,
                    letterSpacing = 0.24.sp
                ),
            )
        } else {
            // This is the same chip shape as the hint, but in green, holding an opening quote, the
            // analysis text and a closing quote.
            Row(
                modifier = Modifier
                    .padding(start = horizontalPadding, top = 8.dp, end = horizontalPadding)
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                colorResource(id = R.color.pbdgreen_04).copy(alpha = 0.1f),
                                colorResource(id = R.color.pbdgreen_04).copy(alpha = 0.02f),
                            )
                        ),
                        shape = RoundedCornerShape(4.dp),
                    )
                    .padding(horizontal = 8.dp, vertical = 1.5f.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // The flag starts false, so the first layout measures the analysis at its natural
                // width; onTextLayout then updates it on every layout.
                var didOverflowWidth by remember { mutableStateOf(false) }
                // The quote marks are separate Text elements, so the ellipsis is applied only to
                // the analysis between them.
                Text(
                    text = "“",
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        color = colorResource(id = R.color.pbdgreen_04),
                        lineHeight = 16.8.sp,
                        letterSpacing = 0.24.sp
                    )
                )
                // Newlines are replaced with spaces so a multi-line analysis still reads as one
                // line; for example "Calm\nkind" becomes "Calm kind". Without a weight, this Text
                // is measured before the closing quote and can use all the remaining width. With
                // weight(1f), Row measures it after the unweighted quotes, so the closing mark
                // gets its space first.
                Text(
                    text = analysis.replace("\n", " "),
                    // only take the remaining width once the text is cut off, so the closing quote stays visible
                    modifier = if (didOverflowWidth) Modifier.weight(1f) else Modifier,
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        color = colorResource(id = R.color.pbdgreen_04),
                        lineHeight = 16.8.sp,
                        letterSpacing = 0.24.sp
                    ),
                    maxLines = 1,
                    onTextLayout = {
                        didOverflowWidth = it.isLineEllipsized(0)
                    },
                    overflow = TextOverflow.Ellipsis
                )
                // The closing quote uses the same style as the opening quote.
                Text(
                    text = "”",
                    style = TextStyle(
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        color = colorResource(id = R.color.pbdgreen_04),
                        lineHeight = 16.8.sp,
                        letterSpacing = 0.24.sp
                    )
                )
            }
        }
        // The divider's 16dp top padding is the only spacing between the analysis chip and the
        // card's bottom edge.
        if (showDivider) {
            HorizontalDivider(
                modifier = Modifier
                    .padding(top = 16.dp),
                thickness = 0.5f.dp,
                color = colorResource(R.color.divider_color)
            )
        }
    }
}
