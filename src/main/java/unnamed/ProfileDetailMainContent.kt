/*
 * Renders the personality-vote panel of a profile screen with Jetpack Compose. ProfileVotes is the
 * entry point and is laid out in three parts. Its left column shows the four MBTI letters through
 * LetterItem and the four cognitive functions through FunctionText. Its right column groups the
 * vote breakdowns by typing system and draws the first two options of the Four Letter and
 * Enneagram systems through VoteBreakdownBar. A full-width button below both columns requests a
 * vote, and all clicks go back to the caller through lambdas. No state is owned here beyond values
 * cached with remember: the grouped breakdowns, and each system's vote sum and maximum.
 */
package unnamed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.coerceAtLeast
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.base.toast.AppToast
import pdb.app.repo.profile.Breakdown
import pdb.app.repo.profile.CognitiveFunctions
import pdb.app.repo.profile.MbtiLetterStatus
import pdb.app.repo.profile.VoteBreakdown
import pdb.app.wording.R as WordingR

/**
 * Draws one cognitive-function cell: a small title above a large yellow value, both centred in a
 * column whose width the caller sets through modifier. The title uses basicMarquee, which needs
 * the experimental foundation opt-in.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun FunctionText(
    modifier: Modifier = Modifier,
    title: String,
    content: String,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // maxLines = 1 together with basicMarquee keeps a long title on one line and scrolls it
        // instead of wrapping it.
        Text(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .basicMarquee(),
            text = title,
            maxLines = 1,
            style = TextStyle(
                fontSize = 10.sp,
                fontWeight = FontWeight(600),
                color = Color(0x66FFFFFF),
                letterSpacing = 0.3.sp,
                lineHeight = 14.sp,
            ),
        )

        // The value has no line limit, so a value too wide for the cell wraps onto further lines.
        Text(
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(top = 4.dp),
            text = content,
            style = TextStyle(
                fontSize = 26.sp,
                fontWeight = FontWeight(700),
                color = colorResource(R.color.solid_yellow_02),
                letterSpacing = 1.04.sp,
                lineHeight = 33.8.sp,
            ),
        )
    }
}

/**
 * Draws one MBTI letter cell. contentAlpha both dims the letter and decides what a click does:
 * below 1 it shows the in-debate toast and onClick is never called, and at exactly 1 it calls
 * onClick. ProfileVotes passes 0.4 or 1, but any value below 1, such as 0.99, blocks onClick.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun LetterItem(
    modifier: Modifier = Modifier,
    title: String?,
    content: String,
    contentAlpha: Float = 1f,
    onClick: () -> Unit
) {
    Column(
        modifier = modifier
            .appClickable {
                // A dimmed letter is still in debate, so only a toast is shown
                if (contentAlpha < 1f) {
                    AppToast.newBuilder()
                        .setStyle(R.drawable.ic_chats)
                        .setText(WordingR.string.in_debate)
                        .showIfAllowed()
                } else {
                    onClick()
                }
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // A null title drops the title line entirely, so the letter sits higher and the cell is
        // shorter. ProfileVotes makes the title null whenever reportedSaid is non-empty.
        title?.let {
            Text(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .basicMarquee(),
                text = title,
                maxLines = 1,
                style = TextStyle(
                    fontSize = 10.sp,
                    fontWeight = FontWeight(600),
                    color = Color(0x66FFFFFF),
                    letterSpacing = 0.3.sp,
                    lineHeight = 14.sp,
                ),
            )
        }

        // The alpha is applied to the text colour, so only the letter fades; the title keeps its
        // own fixed translucent white.
        Text(
            modifier = Modifier
                .align(Alignment.CenterHorizontally),
            text = content,
            style = TextStyle(
                fontSize = 36.sp,
                fontWeight = FontWeight(700),
                color = colorResource(R.color.solid_yellow_01).copy(alpha = contentAlpha),
                letterSpacing = 1.44.sp,
                lineHeight = 46.8.sp,
            ),
        )
    }
}

/**
 * Every model argument is nullable, and each read has a fallback, so the panel can draw before
 * data arrives. The about header uses "MBTI", the function cells use "-", and a missing vote
 * system leaves its part of the right column empty. voteCount defaults to 0.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProfileVotes(
    modifier: Modifier = Modifier,
    mbti: String?,
    mbtiLetterStatus: MbtiLetterStatus?,
    cognitiveFunctions: CognitiveFunctions?,
    voteBreakdowns: List<VoteBreakdown>?,
    reportedSaid: String?,
    voteCount: Int = 0,
    enableVote: Boolean,
    onRequestVote: () -> Unit,
    onAboutClick: () -> Unit,
    onAllVotesClick: () -> Unit
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Both columns take weight 1 on either side of a fixed 24dp spacer, so they split the
        // remaining width equally.
        Row(
            modifier = Modifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .appClickable(onAboutClick),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // With no reported type, the header is an about link followed by an arrow. With
                // one, it shows the reported type, a verify badge and the said wording instead,
                // all in the yellow accent colour.
                if (reportedSaid.isNullOrEmpty()) {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)
                    ) {
                        Text(
                            text = stringResource(
                                WordingR.string.about_x,
                                mbti ?: "MBTI"
                            ),
                            style = TextStyle(
                                fontSize = 14.sp,
                                fontWeight = FontWeight(400),
                                color = Color(0x99FFFFFF),
                                letterSpacing = 0.56.sp,
                                lineHeight = 18.2.sp,
                            ),
                        )

                        Image(
                            painter = painterResource(R.drawable.ic_arrow_16),
                            contentDescription = "",
                            modifier = Modifier
                                .size(16.dp)
                                .align(Alignment.CenterVertically),
                            contentScale = ContentScale.FillBounds,
                            colorFilter = ColorFilter.tint(
                                Color(0x99FFFFFF),
                            )
                        )
                    }
                }
                // 如果有自我定义类型
                else {
                    // FlowRow lets the badge and the said wording move to the next line when the
                    // column is too narrow to hold all three items.
                    FlowRow(
                        modifier = Modifier
                            .wrapContentHeight(Alignment.CenterVertically),
                        horizontalArrangement = Arrangement.spacedBy(2.dp),
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // Capped at 100dp and one line, so a long reported type ends in an
                        // ellipsis instead of pushing the badge out of the row.
                        Text(
                            text = reportedSaid,
                            modifier = Modifier
                                .align(Alignment.CenterVertically)
                                .widthIn(max = 100.dp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                            style = TextStyle(
                                color = colorResource(R.color.solid_yellow_01),
                                fontSize = 14.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.42.sp,
                                lineHeight = 19.6.sp,
                            )
                        )
                        Icon(
                            modifier = Modifier
                                .size(16.dp)
                                .align(Alignment.CenterVertically),
                            painter = painterResource(R.drawable.ic_verify),
                            contentDescription = "",
                            tint = colorResource(R.color.solid_yellow_01)
                        )
                        Text(
                            modifier = Modifier.align(Alignment.CenterVertically),
                            text = stringResource(WordingR.string.common_said),
                            style = TextStyle(
                                color = colorResource(R.color.solid_yellow_01),
                                fontSize = 14.sp,
                                fontWeight = FontWeight(400),
                                letterSpacing = 0.42.sp,
                                lineHeight = 19.6.sp,
                            )
                        )
                    }
                }

                // Four equally weighted letter cells, in the order energy, information, decisions,
                // lifestyle. A letter is dimmed to 0.4 only when its isDebating() returns true. A
                // null mbtiLetterStatus or a null letter field gives alpha 1, so that cell stays
                // clickable.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    LetterItem(
                        title = mbtiLetterStatus?.energy.letterTitle().takeIf { reportedSaid.isNullOrEmpty() },
                        content = mbtiLetterStatus?.energy.letterText(),
                        modifier = Modifier.weight(1f),
                        contentAlpha = if (mbtiLetterStatus?.energy?.isDebating() == true) 0.4f else 1f,
                        onClick = onAboutClick,
                    )
                    LetterItem(
                        title = mbtiLetterStatus?.information.letterTitle().takeIf { reportedSaid.isNullOrEmpty() },
                        content = mbtiLetterStatus?.information.letterText(),
                        modifier = Modifier.weight(1f),
                        contentAlpha = if (mbtiLetterStatus?.information?.isDebating() == true) 0.4f else 1f,
                        onClick = onAboutClick,
                    )
                    LetterItem(
                        title = mbtiLetterStatus?.decisions.letterTitle().takeIf { reportedSaid.isNullOrEmpty() },
                        content = mbtiLetterStatus?.decisions.letterText(),
                        modifier = Modifier.weight(1f),
                        contentAlpha = if (mbtiLetterStatus?.decisions?.isDebating() == true) 0.4f else 1f,
                        onClick = onAboutClick,
                    )
                    LetterItem(
                        title = mbtiLetterStatus?.lifestyle.letterTitle().takeIf { reportedSaid.isNullOrEmpty() },
                        content = mbtiLetterStatus?.lifestyle.letterText(),
                        modifier = Modifier.weight(1f),
                        contentAlpha = if (mbtiLetterStatus?.lifestyle?.isDebating() == true) 0.4f else 1f,
                        onClick = onAboutClick,
                    )
                }

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // These labels are literal strings, unlike the localised resources used for
                    // the other text in this panel.
                    FunctionText(Modifier.weight(1f), "Dom", cognitiveFunctions?.dom ?: "-")
                    FunctionText(Modifier.weight(1f), "Aux", cognitiveFunctions?.aux ?: "-")
                    FunctionText(Modifier.weight(1f), "Tertiary", cognitiveFunctions?.tert ?: "-")
                    FunctionText(Modifier.weight(1f), "Inf", cognitiveFunctions?.inf ?: "-")
                }
            }

            Spacer(modifier = Modifier.width(24.dp))

            // The padding comes before appClickable, so the 8dp bottom gap lies outside the click
            // target of the votes column.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(bottom = 8.dp)
                    .appClickable(onAllVotesClick),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(
                    verticalAlignment = Alignment.Top,
                    horizontalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    // Only counts above 1 select the plural resource, so 0 and 1 both use the
                    // singular one. For example, 1 picks profile_all_x_vote and 2 picks
                    // profile_all_x_votes.
                    Text(
                        text = stringResource(
                            if (voteCount > 1) WordingR.string.profile_all_x_votes
                            else WordingR.string.profile_all_x_vote,
                            voteCount.formatCount()
                        ),
                        style = TextStyle(
                            fontSize = 14.sp,
                            fontWeight = FontWeight(400),
                            color = Color(0x99FFFFFF),
                            letterSpacing = 0.56.sp,
                            lineHeight = 18.2.sp,
                        ),
                    )

                    Image(
                        painter = painterResource(R.drawable.ic_arrow_16),
                        contentDescription = "",
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically),
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(
                            Color(0x99FFFFFF),
                        )
                    )
                }

                Spacer(modifier = Modifier.height(12.dp))

                // votes grouped by typing system
                val votesBySystem = remember(voteBreakdowns) {
                    // Entries whose breakdown list is empty are dropped before grouping, so every
                    // list kept in the map has options to draw. remember rebuilds the map only
                    // when a different voteBreakdowns value is passed. A null input gives a null
                    // map, which makes both system lookups below return null.
                    voteBreakdowns?.asSequence()
                        ?.filter { it.breakdown.isNotEmpty() }
                        ?.groupBy { it.system }
                        ?.toMap()
                }

                // The key must match the system string exactly. Only the first entry grouped under
                // it is drawn, and any later entries for the same system are ignored.
                val fourLetter = votesBySystem?.get("Four Letter")?.firstOrNull()
                if (fourLetter != null) {
                    // sum is the total of all option counts and drives the percentage label.
                    // maxCount is the largest count and drives the bar length, so the leading
                    // option fills the width. With counts 30 and 10: sum is 40 and maxCount is 30,
                    // so the first bar is 1.0 wide and reads 75%, and the second is about 0.33
                    // wide and reads 25%. Because empty breakdowns were filtered out, maxOfOrNull
                    // finds a value here.
                    val (sum, maxCount) = remember(fourLetter) {
                        Pair(
                            fourLetter.breakdown.sumOf { it.count },
                            fourLetter.breakdown.maxOfOrNull { it.count } ?: Int.MAX_VALUE
                        )
                    }
                    // Only the first two options are drawn. Index 0 is taken as listed, with no
                    // sorting here, and is styled as the main option.
                    fourLetter.breakdown.getOrNull(0)?.let {
                        // toInt truncates, so 2 votes out of 3 shows 66%, and the two labels can
                        // add up to less than 100.
                        VoteBreakdownBar(
                            modifier = Modifier.fillMaxWidth(),
                            breakdown = it,
                            percent = it.count.toFloat() / maxCount,
                            votePercent = { "${(it.count.toFloat() / sum * 100).toInt()}%" },
                            isMainly = true,
                        )
                    }
                    // Drawn without isMainly, so this bar uses the lighter 0.5 alpha. It is
                    // skipped when the system has only one option.
                    fourLetter.breakdown.getOrNull(1)?.let { breakdown ->
                        VoteBreakdownBar(
                            modifier = Modifier.fillMaxWidth(),
                            breakdown = breakdown,
                            percent = fourLetter.breakdown[1].count.toFloat() / maxCount,
                            votePercent = { "${(breakdown.count.toFloat() / sum * 100).toInt()}%" },
                        )
                    }
                    // The 12dp gap appears only when a Four Letter block is drawn, separating it
                    // from the Enneagram block below.
                    Spacer(modifier = Modifier.height(12.dp))
                }

                // Same layout and arithmetic as the Four Letter block, but with no trailing
                // spacer, because it is last in the column.
                val enneagram = votesBySystem?.get("Enneagram")?.firstOrNull()
                if (enneagram != null) {
                    val (sum, maxCount) = remember(enneagram) {
                        Pair(
                            enneagram.breakdown.sumOf { it.count },
                            enneagram.breakdown.maxOfOrNull { it.count } ?: Int.MAX_VALUE
                        )
                    }
                    enneagram.breakdown.getOrNull(0)?.let {
                        VoteBreakdownBar(
                            modifier = Modifier.fillMaxWidth(),
                            breakdown = it,
                            percent = it.count.toFloat() / maxCount,
                            votePercent = { "${(it.count.toFloat() / sum * 100).toInt()}%" },
                            isMainly = true,
                        )
                    }
                    enneagram.breakdown.getOrNull(1)?.let { breakdown ->
                        VoteBreakdownBar(
                            modifier = Modifier.fillMaxWidth(),
                            breakdown = breakdown,
                            percent = enneagram.breakdown[1].count.toFloat() / maxCount,
                            votePercent = { "${(breakdown.count.toFloat() / sum * 100).toInt()}%" },
                        )
                    }
                }
            }
        }

        // appClickable comes before the padding, so the whole tinted rounded box, padding
        // included, responds to taps by calling onRequestVote.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    color = colorResource(R.color.solid_yellow_01).copy(alpha = 0.15f),
                    shape = RoundedCornerShape(6.dp)
                )
                .appClickable(onRequestVote)
                .padding(horizontal = 12.dp, vertical = 4.dp)
        ) {
            Row(
                modifier = Modifier.align(Alignment.Center),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_pa_vote),
                    contentDescription = "",
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.CenterVertically),
                    colorFilter = ColorFilter.tint(colorResource(R.color.solid_yellow_01))
                )
                Text(
                    modifier = Modifier.align(Alignment.CenterVertically),
                    text = stringResource(WordingR.string.profile_vote_action),
                    style = TextStyle(
                        color = colorResource(R.color.solid_yellow_01),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(700),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp,
                    )
                )
            }
        }
    }
}

/**
 * Draws one option as a label row, the personality name plus the string from votePercent, above a
 * thin bar. percent scales the bar against the width offered by the parent, read through
 * BoxWithConstraints. The width is floored at 4dp, so a zero-vote option still shows a stub: with
 * 150dp available, 0.33 gives about 50dp and 0 gives 4dp. The default percent of 1 fills the
 * width, and isMainly raises the bar alpha from 0.5 to 0.9.
 */
@Composable
fun VoteBreakdownBar(
    modifier: Modifier = Modifier,
    breakdown: Breakdown,
    percent: Float = 1f,
    votePercent: () -> String,
    isMainly: Boolean = false,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // label
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = breakdown.personality,
                style = TextStyle(
                    fontSize = 14.sp,
                    fontWeight = FontWeight(400),
                    color = Color(0xE6FFFFFF),
                    letterSpacing = 0.42.sp,
                    lineHeight = 19.6.sp,
                )
            )

            // votePercent is called during composition, so the label is recomputed each time this
            // bar recomposes.
            Text(
                text = votePercent(),
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .padding(start = 2.dp),
                style = TextStyle(
                    fontSize = 10.sp,
                    fontWeight = FontWeight(600),
                    color = Color(0x66FFFFFF),
                    letterSpacing = 0.3.sp,
                    lineHeight = 14.sp,
                )
            )
        }


        BoxWithConstraints {
            // The vertical padding is the outermost modifier, so the coloured fill covers only the
            // 4dp-high bar, while the bar's row takes 11dp in total.
            Box(
                modifier = Modifier
                    .padding(top = 3.dp, bottom = 4.dp)
                    .background(
                        color = colorResource(R.color.solid_yellow_01)
                            .copy(alpha = if (isMainly) 0.9f else 0.5f),
                        shape = RoundedCornerShape(2.dp)
                    )
                    .height(4.dp)
                    .width((maxWidth * percent).coerceAtLeast(4.dp)),
            ) {
            }
        }
    }
}
