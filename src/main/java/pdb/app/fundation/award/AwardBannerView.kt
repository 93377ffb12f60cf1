/*
 * Renders an award banner as an embeddable Compose view whose content comes entirely from a
 * MutableStateFlow of AwardState, with taps reported through two nullable callbacks. Callers push
 * a new AwardState into `state`, and Content collects it and recomposes. The layout has a header
 * row with the points label and, when there are supporters, a supporter count with an arrow. Below
 * it is a row of five equal-width slots: up to four supporter avatars, then award placeholders.
 * When points are zero or below, a hint is drawn over that row. Avatar and label sizes scale with
 * screen width.
 */
package pdb.app.fundation.award

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.flow.MutableStateFlow
import pdb.app.base.R.color
import pdb.app.base.R.drawable
import pdb.app.compose.AutoCircleShape
import pdb.app.compose.WrapperComposeView
import pdb.app.wording.R.string
import unnamed.AppUtils
import unnamed.AwardState
import unnamed.GroupType

/**
 * The JvmOverloads constructor produces the one-, two- and three-argument Java constructors, so
 * the view can be created in code or inflated from an XML layout, which passes Context and
 * AttributeSet.
 */
class AwardBannerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : WrapperComposeView(context, attributeSet, style) {
    /**
     * Holds the only data the banner reads. Each new value emitted here reaches Content through
     * collectAsState and causes recomposition. It starts from a default AwardState until a caller
     * sets one.
     */
    val state: MutableStateFlow<AwardState> = MutableStateFlow(AwardState())

    /**
     * Called by taps on the whole banner, the supporter count text and the arrow icon. When it is
     * null, those taps do nothing.
     */
    var onSupporterClick: (() -> Unit)? = null

    /**
     * Called only from award placeholder slots that are enabled; invisible placeholders never fire
     * it.
     */
    var onAwardClick: (() -> Unit)? = null

    @Composable
    override fun Content() {
        val uiState by state.collectAsState()

        val density = LocalDensity.current

        // Treated as pixels because it is converted with toDp below. On a 1080 px wide screen this
        // gives 172.8 px, which becomes the fixed width shared by every slot label.
        val awardTextWidth = AppUtils.getScreenWidth() * 0.16f
        val awardTextWidthDp = with(density) { awardTextWidth.toDp() }

        // Avatar and placeholder diameter. On a 1080 px wide screen this is 138.24 px before
        // conversion to dp.
        val awardSize = AppUtils.getScreenWidth() * 0.128f
        val awardSizeDp = with(density) { awardSize.toDp() }

        // Label prefixes for slot indexes 0 to 2 only. Slots 3 and 4 get no prefix because
        // getOrNull returns null there and orEmpty drops it. remember keeps the same list across
        // recompositions.
        val emojis = remember { listOf("\ud83e\udd47", "\ud83e\udd48", "\ud83e\udd49") }

        Column(
            modifier = Modifier.fillMaxWidth()
                .clickable {
                    onSupporterClick?.invoke()
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // weight(1f) makes the points label take all leftover width, which pushes the
                // supporter count and the arrow to the end of the row.
                Text(
                    modifier = Modifier.weight(1f).padding(16.dp),
                    text = stringResource(string.award_points_x, uiState.points),
                    color = colorResource(color.gray_02),
                    fontWeight = FontWeight.SemiBold,
                    fontSize = 14.sp
                )

                // The count shown is uiState.supporterCount, not the list size. It appears only
                // when the supporters list is non-empty, even if supporterCount is non-zero.
                if (uiState.supporters.isNotEmpty()) {
                    Text(
                        text = stringResource(string.award_x_supporters, uiState.supporterCount),
                        modifier = Modifier
                            .clickable {
                                onSupporterClick?.invoke()
                            }
                            .padding(top = 16.dp, bottom = 16.dp, start = 0.dp, end = 0.dp),
                        color = colorResource(color.gray_04),
                        fontWeight = FontWeight.Normal,
                        fontSize = 14.sp
                    )

                    Icon(
                        imageVector = ImageVector.vectorResource(drawable.ic_arrow_16),
                        contentDescription = "supporter arrow",
                        modifier = Modifier
                            .clickable {
                                onSupporterClick?.invoke()
                            }
                            .padding(end = 16.dp)
                            .align(Alignment.CenterVertically),
                        tint = colorResource(color.gray_04)
                    )
                }
            }

            // A Box is used so the empty-points hint can be drawn on top of the slot row instead
            // of below it.
            Box(
                modifier = Modifier.padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    // Only the first four supporters get an avatar, so at least one slot is always
                    // left for an award placeholder.
                    uiState.supporters.take(4).forEachIndexed { i, item ->
                        Column(
                            modifier = Modifier.weight(1f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            Surface(
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                                shape =  AutoCircleShape(),
                            ) {
                                AsyncImage(
                                    modifier = Modifier.size(awardSizeDp),
                                    model = item.coverUrl(),
                                    contentDescription = "User ${item.name()}",
                                    contentScale = ContentScale.Crop,
                                    placeholder = ColorPainter(colorResource(color.bg_01))
                                )
                            }

                            Text(
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(top = 4.dp)
                                    .requiredWidth(awardTextWidthDp),
                                text = "${emojis.getOrNull(i).orEmpty()}${item.name()}",
                                color = colorResource(color.gray_01),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }

                    // Remaining slots up to five; with no supporters only the last slot is visible
                    val subCount = uiState.supporters.size.coerceAtMost(4)
                    // Fills the row up to five slots in total. For example, with 2 supporters, i
                    // runs over 2, 3 and 4, which gives three placeholders.
                    for (i in subCount until 5) {
                        // Only the no-supporter case disables slots, and it disables indexes 0 to
                        // 3. Once any supporter exists, every placeholder is enabled.
                        val enabled = if (subCount <= 0 && i != 4) false else true
                        // Alpha 0 hides a disabled slot but keeps its weighted width, so the one
                        // visible placeholder stays at the right end of the row.
                        Column(
                            modifier = Modifier
                                .weight(1f)
                                .alpha(if (enabled) 1f else 0f),
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start
                        ) {
                            // The onClick check is needed because a slot hidden with alpha still
                            // receives taps. Without it, invisible slots would call onAwardClick.
                            Surface(
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .size(awardSizeDp),
                                shape =  AutoCircleShape(),
                                color = colorResource(color.bg_03),
                                border = BorderStroke(1.dp, colorResource(color.pbdgreen_04)),
                                onClick = {
                                    if (enabled) {
                                        onAwardClick?.invoke()
                                    }
                                }
                            ) {
                                // The colorful, untinted icon is used only when exactly one
                                // placeholder is visible. That happens with four or more
                                // supporters (slot 4) or with none (slot 4). With 1 to 3
                                // supporters, every placeholder uses the gray-tinted filled icon.
                                val emphasis = subCount == 4 || (subCount == 0 && i == 4)
                                // The model is a drawable resource id rather than a URL, and
                                // AsyncImage loads it through the same path used for the avatars.
                                AsyncImage(
                                    modifier = Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .padding(12.dp),
                                    model = if (emphasis) {
                                        drawable.ic_award_colorful
                                    } else {
                                        drawable.ic_award_filled
                                    },
                                    contentDescription = "Award",
                                    contentScale = ContentScale.Inside,
                                    placeholder = ColorPainter(colorResource(color.bg_01)),
                                    colorFilter = if (emphasis) {
                                        null
                                    } else {
                                        ColorFilter.tint( colorResource(color.gray_05))
                                    }
                                )
                            }

                            // The label uses the slot index, not the placeholder's position among
                            // placeholders. With 2 supporters, the first placeholder sits at index
                            // 2 and gets the third prefix, while indexes 3 and 4 get none.
                            Text(
                                modifier = Modifier
                                    .align(Alignment.CenterHorizontally)
                                    .padding(top = 4.dp)
                                    .requiredWidth(awardTextWidthDp),
                                text = "${emojis.getOrNull(i).orEmpty()}${stringResource(string.Award)}",
                                color = colorResource(color.pbdgreen_04),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Normal,
                                textAlign = TextAlign.Center,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }

                // The hint depends only on points, not on supporters. Its end padding of one label
                // width plus 16 dp keeps it clear of the rightmost slot, and CenterStart centers
                // it vertically over the row.
                if (uiState.points <= 0) {
                    Text(
                        modifier = Modifier
                            .padding(end = awardTextWidthDp + 16.dp)
                            .align(Alignment.CenterStart),
                        text = stringResource(if (uiState.type === GroupType.ANALYSIS) {
                            string.award_pa_empty_hint
                        } else {
                            string.award_post_empty_hint
                        }, uiState.supporters.size),
                        color = colorResource(color.gray_04),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Start,
                    )
                }
            }
        }
    }
}
