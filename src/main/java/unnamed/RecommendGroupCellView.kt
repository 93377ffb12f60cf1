/*
 * Draws one row of a group chat list: a round cover with an optional notification dot and a group
 * label icon, a middle column with the title, an optional daily ranking, optional tag chips and an
 * optional subtitle, and a trailing slot that holds either a "view" pill or an arrow.
 * GroupChannelListItem lays out the row and calls RankingLabel only when dailyNo is given.
 * RankingLabel tints two wreath images and the rank text with one color. A click anywhere on the
 * row calls onClick, and the pill attaches onJoinClick through onTap. The only state held is the
 * scroll position of the tag row, kept with rememberScrollState.
 */
package unnamed

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R

/**
 * 群聊列表项
 *
 * @param modifier Modifier
 * @param title String 标题
 * @param subtitle String? 描述/副标题
 * @param coverModel Any? 封面
 * @param onClick () -> Unit 条目点击
 * @param onJoinClick () -> Unit 点击右侧操作按钮
 * @param memberLabels List<MemberLabel>? 群组标签UI资料, color参数为文字字体色, 搭配背景色和icon
 * @param showBadge Boolean 是否展示提示圆点
 * @param isJoin Boolean? null表示不展示操作按钮, 展示箭头; 否则展示"view"按钮
 * @param dailyNo String? 今日排名
 * @param dailyNoColor Color 今日排名颜色
 * @param primaryColor Color 一级字体颜色, title
 * @param secondaryColor Color 三级字体, subtitle
 * @param highlightColor Color 二级字体颜色, arrow按钮
 * @param actionColor Color 操作按钮背景色
 * @param actionTextColor Color 操作按钮文字颜色
 * @param groupLabelIcon Int 群组icon
 */
@Composable
fun GroupChannelListItem(
    modifier: Modifier = Modifier,
    title: String,
    subtitle: String?,
    coverModel: Any?,
    onClick: () -> Unit,
    onJoinClick: () -> Unit,
    memberLabels: List<RecommendTag>? = null,
    showBadge: Boolean = false,
    isJoin: Boolean? = null,
    dailyNo: String? = null,
    dailyNoColor: Color = Color.Unspecified,
    primaryColor: Color = colorResource(id = R.color.gray_02),
    secondaryColor: Color = colorResource(id = R.color.gray_04),
    highlightColor: Color = colorResource(id = R.color.gray_01),
    actionColor: Color = colorResource(id = R.color.pbdgreen_04),
    actionTextColor: Color = colorResource(id = R.color.content_bg),
    groupLabelIcon: Int = pdb.app.im.R.drawable.ic_group_label
) = Row(
    modifier
        .clickable { onClick() }
        .fillMaxWidth()
        .padding(16.dp),
    verticalAlignment = Alignment.CenterVertically,
    horizontalArrangement = Arrangement.spacedBy(16.dp, Alignment.Start)
) {
    // Fixed 60dp box whose children stack in order: cover, then badge at TopEnd, then label icon
    // at BottomEnd. Each later child draws over the earlier ones, so the label icon sits on top of
    // the cover.
    Box(Modifier.size(60.dp).align(Alignment.CenterVertically)) {
        // Clip and border use the same 50% rounded shape, so the faint 0.5dp outline follows the
        // circle. Until the model loads, secondaryColor fills the area. Crop fills the circle
        // without letterboxing.
        AsyncImage(
            model = coverModel,
            contentDescription = "cover",
            modifier = Modifier
                .size(60.dp)
                .clip(RoundedCornerShape(50)) // 圆形头像
                .border(
                    border = BorderStroke(
                        0.5.dp,
                        highlightColor.copy(alpha = 0.1f)
                    ),
                    shape = RoundedCornerShape(50)
                ), // 描边
            placeholder = ColorPainter(secondaryColor),
            contentScale = ContentScale.Crop,
        )
        // The 2dp border is drawn inside the 12dp bounds over the background, so the notification
        // fill shows as an 8dp dot (12 − 2×2) ringed in the content background color.
        if (showBadge) {
            Box(
                Modifier
                    .align(Alignment.TopEnd)
                    .size(12.dp)
                    .background(
                        colorResource(id = R.color.sematic_notification),
                        RoundedCornerShape(50)
                    )
                    .border(
                        2.dp,
                        colorResource(id = R.color.content_bg),
                        RoundedCornerShape(50)
                    ),
            )
        }
        // A 28dp icon shifted 4dp right and 4dp down sticks out past the 60dp box's bottom-right
        // corner. Offset does not change the measured size, so the 16dp gap to the text column
        // stays the same.
        Image(
            painterResource(groupLabelIcon), "group label",
            Modifier
                .size(28.dp)
                .align(Alignment.BottomEnd)
                .offset(4.dp, 4.dp)
        )
    }
    // weight(1f) gives this column the width left after the 60dp cover, the trailing slot and the
    // two 16dp gaps. Long titles and subtitles are ellipsized inside it instead of pushing the
    // trailing action out of the row.
    Column(
        Modifier
            .weight(1f)
            .align(Alignment.CenterVertically),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            Text(
                text = title,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    fontSize = 16.sp,
                    lineHeight = 22.4.sp,
                    fontWeight = FontWeight(600),
                    color = primaryColor,
                    letterSpacing = 0.48.sp,
                )
            )
            // The ranking shows whenever dailyNo is non-null. An empty string still draws both
            // wreaths around empty text.
            if (dailyNo != null) {
                RankingLabel(color = dailyNoColor, text = dailyNo)
            }
        }
        // Null hides the chip row. An empty list still adds a row with 4dp top and bottom padding
        // and no chips, so that padding still adds space to the column.
        if (memberLabels != null) {
            Row(
                Modifier.padding(vertical = 4.dp).horizontalScroll(rememberScrollState()),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // Every chip takes its colors from it.color: the pill background uses 10% alpha,
                // while the text and any icon use full strength.
                memberLabels.forEach {
                    // Both branches use the same pill shape, padding and text style, so chips with
                    // and without an icon line up. With an icon, a Row carries the pill and places
                    // the icon 2dp after the text; without one, the Text carries the pill itself.
                    if (it.icon != null) {
                        Row(
                            Modifier
                                .background(it.color.copy(alpha = 0.1f), RoundedCornerShape(50))
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            horizontalArrangement = Arrangement.spacedBy(2.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            Text(
                                text = it.text,
                                Modifier.align(Alignment.CenterVertically),
                                style = TextStyle(
                                    fontSize = 10.sp,
                                    lineHeight = 14.sp,
                                    fontWeight = FontWeight(600),
                                    color = it.color,
                                    letterSpacing = 0.3.sp,
                                )
                            )
                            // The non-null assertion relies on the check of it.icon just above.
                            // The 12dp icon is centered against the 14sp line height of the text.
                            Icon(
                                painterResource(it.icon!!),
                                "group disc",
                                Modifier
                                    .size(12.dp)
                                    .align(Alignment.CenterVertically),
                                tint = it.color
                            )
                        }
                    } else {
                        Text(
                            text = it.text,
                            Modifier
                                .background(it.color.copy(alpha = 0.1f), RoundedCornerShape(50))
                                .padding(horizontal = 6.dp, vertical = 2.dp),
                            style = TextStyle(
                                fontSize = 10.sp,
                                lineHeight = 14.sp,
                                fontWeight = FontWeight(600),
                                color = it.color,
                                letterSpacing = 0.3.sp,
                            )
                        )
                    }
                }
            }
        }
        // Both null and "" skip the subtitle, so no empty line or extra 4dp column gap appears.
        if (!subtitle.isNullOrEmpty()) {
            Text(
                text = subtitle,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 16.8.sp,
                    fontWeight = FontWeight(400),
                    color = secondaryColor,
                    letterSpacing = 0.24.sp,
                )
            )
        }
    }
    Box(Modifier.align(Alignment.CenterVertically)) {
        // Only whether isJoin is null matters: true and false both show the same "view" pill, and
        // the Boolean value itself is never read.
        if (isJoin != null) {
            // Modifier order matters here. onTap comes first, so the tap target covers the whole
            // pill, and requiredSizeIn comes before background, so the fill spans at least 56dp
            // even for a short label. The 1dp border uses the same actionColor as the fill, so it
            // blends in, and the padding after it sets the space around the text.
            Text(
                modifier = Modifier
                    .onTap(onJoinClick)
                    .requiredSizeIn(minWidth = 56.dp)
                    .background(color = actionColor, shape = RoundedCornerShape(50))
                    .border(
                        width = 1.dp,
                        color = actionColor,
                        shape = RoundedCornerShape(50)
                    )
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                text = stringResource(id = pdb.app.wording.R.string.view),
                textAlign = TextAlign.Center,
                style = TextStyle(
                    fontSize = 12.sp,
                    lineHeight = 16.8.sp,
                    fontWeight = FontWeight(400),
                    color = actionTextColor,
                    letterSpacing = 0.36.sp,
                ),
            )
        } else {
            // Shown when isJoin is null. The arrow has no click handler of its own, so tapping it
            // falls through to the row's onClick.
            Icon(
                imageVector = ImageVector.vectorResource(id = R.drawable.ic_arrow_24),
                contentDescription = "Arrow/right/chevron-L",
                tint = highlightColor
            )
        }
    }
}

/**
 * Lays out a left wreath, the rank text and a right wreath in one centered row. The same color
 * tints both images through ColorFilter.tint and colors the text. The modifier is applied to the
 * outer Row only.
 */
@Composable
fun RankingLabel(
    modifier: Modifier = Modifier,
    text: String,
    color: Color,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each wreath is fixed at 13dp by 20dp, which sets the label's height at 20dp whatever the
        // text is.
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_wreath_left),
            contentDescription = "Frame 427322493",
            colorFilter = ColorFilter.tint(color),
            modifier = Modifier
                .width(13.dp)
                .height(20.dp)
        )

        // At 5sp with a 7sp line height, the rank text stays well inside the 20dp wreath height.
        // wrapContentHeight centers it vertically if the row gives it more room than it needs.
        Text(
            text = text,
            style = TextStyle(
                fontSize = 5.sp,
                lineHeight = 7.sp,
                fontWeight = FontWeight(600),
                color = color,
                textAlign = TextAlign.Center,
                letterSpacing = 0.15.sp,
            ),
            modifier = Modifier.wrapContentHeight(Alignment.CenterVertically)
        )

        // Mirrors the left wreath with the right-hand drawable and the same size and tint, so the
        // text is framed evenly on both sides.
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_wreath_right),
            contentDescription = "Frame 427322493",
            colorFilter = ColorFilter.tint(color),
            modifier = Modifier
                .width(13.dp)
                .height(20.dp)
        )

    }
}
