/*
 * Draws one Compose list row for a ProfileItem and holds no state of its own. On the left is a
 * 72dp circular cover image. A weighted middle column shows a subtitle, a title and a line of
 * counters. A fixed-minimum right column shows up to two short labels. Where an i18n key exists,
 * the subtitle and title use its translation through I18nUtil, and otherwise fall back to the
 * item's own text. Each counter group appears only when its counts are nonzero, and it turns green
 * when the matching isCommented() or isSavedByMe() flag is true.
 */
package unnamed

import coil.compose.AsyncImage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.repo.profile.ProfileItem

@Composable
fun ProfileCell(modifier: Modifier = Modifier, profileItem: ProfileItem) {
    // The context is read once here because desc(context), the subtitle fallback, needs it, and
    // LocalContext can only be read inside a composable.
    val context = LocalContext.current
    Row(
        modifier = modifier.padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.Top
    ) {
        // If the image fails to load, a flat placeholder-colour circle is drawn. Crop scales the
        // image so it fills the whole clipped circle instead of leaving empty bands.
        AsyncImage(
            model = profileItem.coverUrl(),
            contentDescription = "profileCover",
            modifier = Modifier
                .size(72.dp)
                .clip(CircleShape),
            error = ColorPainter(colorResource(id = R.color.common_placeholder_color)),
            contentScale = ContentScale.Crop
        )
        // Weighted children of a Row are measured after the unweighted ones. With weight(1f) this
        // column gets whatever width the image and the right column leave, so long text wraps here
        // rather than pushing the right column off screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .align(CenterVertically),
            verticalArrangement = Arrangement.spacedBy(3.dp),
            horizontalAlignment = Alignment.Start
        ) {
            (profileItem.i18nSubCat()?.let { I18nUtil.getTranslation(it) } ?: profileItem.desc(context)).apply {
                // An empty subtitle is left out entirely, so no blank line and no 3dp gap appear
                // above the title.
                if (this.isNotEmpty()) {
                    Text(
                        text = this,
                        style = TextStyle(
                            color = colorResource(id = R.color.gray_03),
                            fontSize = 12.sp,
                            fontWeight = FontWeight(400),
                            letterSpacing = 0.24.sp,
                            lineHeight = 16.8.sp,
                        )
                    )
                }
            }
            (profileItem.i18nName()?.let { I18nUtil.getTranslation(it) } ?: profileItem.title()).apply {
                // The title is always drawn, even when the chosen string is empty, unlike the
                // subtitle above.
                Text(
                    text = this,
                    style = TextStyle(
                        color = colorResource(id = R.color.gray_02),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.48.sp,
                        lineHeight = 22.4.sp
                    )
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(2.dp),
                verticalAlignment = Alignment.Top
            ) {
                // isCountable also sets the extra start padding on the save icon further down, so
                // it must be computed before either group.
                val isCountable = (profileItem.commentCount() > 0 || profileItem.voteCount() > 0)
                if (isCountable) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_vote_or_comment),
                        contentDescription = "voteOrComment",
                        modifier = Modifier.align(CenterVertically),
                        tint = if (profileItem.isCommented()) colorResource(id = R.color.pbdgreen_04) else colorResource(id = R.color.gray_05),
                    )
                    // The vote count is always written, and the comment count is added after a
                    // slash only when it is positive. For example, votes 5 and comments 3 give
                    // "5/3", votes 4 and comments 0 give "4", and votes 0 and comments 2 give
                    // "0/2".
                    val countableText = StringBuilder().apply {
                        append(profileItem.voteCount())
                        if (profileItem.commentCount() > 0) {
                            append("/")
                            append(profileItem.commentCount())
                        }
                    }.toString()
                    Text(
                        text = countableText,
                        modifier = Modifier.align(CenterVertically),
                        style = TextStyle(
                            color = colorResource(id = R.color.gray_05),
                            fontSize = 10.sp,
                            fontWeight = FontWeight(500),
                            letterSpacing = 0.4.sp,
                            lineHeight = 13.sp,
                        )
                    )
                }
                // The save group is shown independently of the vote group. When both are visible,
                // the 2dp start padding plus the Row's 2dp spacing leaves 4dp between the groups.
                // When the save group is alone, it sits flush with the start edge.
                if (profileItem.savedCount() > 0) {
                    Icon(
                        painter = painterResource(id = R.drawable.ic_profilelist_save),
                        contentDescription = "save",
                        modifier = Modifier
                            .align(CenterVertically)
                            .padding(start = if (isCountable) 2.dp else 0.dp),
                        tint = if (profileItem.isSavedByMe()) colorResource(id = R.color.pbdgreen_04) else colorResource(id = R.color.gray_05),
                    )
                    Text(
                        text = profileItem.savedCount().toString(),
                        modifier = Modifier.align(CenterVertically),
                        style = TextStyle(
                            color = colorResource(id = R.color.gray_05),
                            fontSize = 10.sp,
                            fontWeight = FontWeight(500),
                            letterSpacing = 0.4.sp,
                            lineHeight = 13.sp,
                        )
                    )
                }
            }
        }
        // requiredSizeIn(minWidth = 58.dp) keeps this column at least 58dp wide even when both
        // labels are null. Because of that, the middle column's width stays the same from row to
        // row.
        Column(
            modifier = Modifier
                .align(CenterVertically)
                .requiredSizeIn(minWidth = 58.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // When mbti() returns null nothing is emitted. align(CenterHorizontally) overrides the
            // column's Start alignment for this label.
            profileItem.mbti()?.apply {
                Text(
                    text = this,
                    modifier = Modifier.align(CenterHorizontally),
                    style = TextStyle(
                        color = colorResource(id = R.color.orange_04),
                        fontSize = 22.sp,
                        fontWeight = FontWeight(500),
                        letterSpacing = 0.88.sp,
                        lineHeight = 28.6.sp,
                    )
                )
            }
            // This follows the same null rule as the label above: a null xwx() emits nothing. When
            // both labels are present, they stack with 2dp spacing.
            profileItem.xwx()?.apply {
                Text(
                    text = this,
                    modifier = Modifier.align(CenterHorizontally),
                    style = TextStyle(
                        color = colorResource(id = R.color.gray_04),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp,
                    )
                )
            }
        }
    }
}
