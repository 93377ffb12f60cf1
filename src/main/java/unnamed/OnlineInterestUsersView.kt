/*
 * Draws one user card: a cropped cover image with rounded corners, an online-status badge stacked
 * at its bottom-left, an optional gradient tag chip at its top-left, and a row of profile labels
 * below. OnlineUserItem works out the tag name once per user id. That name picks the border's
 * width and colour and decides whether the chip shows. The card then hands the user to
 * UserLabelStatus, which shows the MBTI text, a gender icon and an age, each only when its data is
 * present. A tap anywhere in the column calls onClick.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.common.PrefKeys
import pdb.app.repo.user.UserItem

/**
 * The width sets both the image and the column, and height defaults to width, so the cover is
 * square unless a height is given. borderColor only applies to untagged users; if it is null and
 * there is no tag, the 1 dp border gets Color.Unspecified.
 */
@Composable
fun OnlineUserItem(
    width: Dp,
    height: Dp = width,
    user: UserItem,
    textPrimaryColor: Color,
    borderColor:Color?=null,
    onClick: () -> Unit
) {
    // The value is keyed on user.id alone. It is recomputed when the id changes, but not when
    // other fields of the same user change while this composable stays in place.
    val irlTagName = remember(user.id) {
        PrefKeys.irlTagName(user)
    }
    Column(
        Modifier
            .width(width)
            .clickable(onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Children of this box draw in declaration order, so the status badge and the tag chip sit
        // on top of the cover image.
        Box(contentAlignment = Alignment.TopStart) {
            // A thicker, highlighted border marks users with a tag
            Box(
                modifier = Modifier.border(
                    if (!irlTagName.isNullOrEmpty()) 2.dp else 1.dp,
                    if (!irlTagName.isNullOrEmpty()) colorResource(R.color.bubble) else borderColor
                        ?: Color.Unspecified,
                    shape = RoundedCornerShape(8.dp)
                ),
                contentAlignment = Alignment.TopStart
            ) {
                // The model is the thumbnail of the first latest IRL image. If that chain yields
                // null, for example because the list is null or empty, coverUrl() is used instead.
                // A failed load shows the placeholder colour. The clip uses the same 8 dp radius
                // as the border so the corners match.
                AsyncImage(
                    model = user
                        .latestIRLImages()
                        ?.firstOrNull()
                        ?.safeThumbUrl ?: user.coverUrl(),
                    contentDescription = "user cover",
                    modifier = Modifier
                        .size(width, height)
                        .clip(RoundedCornerShape(8.dp)),
                    error = ColorPainter(colorResource(R.color.common_placeholder_color)),
                    contentScale = ContentScale.Crop,
                )
            }
            // This box is placed bottom-left with a 6 dp inset. It is always composed, but it
            // stays empty when showOnline() is false.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(6.dp),
                contentAlignment = Alignment.TopStart
            ) {
                if (user.showOnline()) {
                    UserOnlineStatus(lastSeen = user.lastSeen())
                }
            }
            // A null or empty name hides the chip. The border above also treats an empty name as untagged.
            irlTagName?.takeIf { it.isNotEmpty() }?.let { tagName ->
                Text(
                    tagName,
                    modifier = Modifier
                        .padding(6.dp)
                        .background(
                            brush = Brush.horizontalGradient(
                                colors = listOf(
                                    colorResource(R.color.purple_03),
                                    colorResource(R.color.blue_bubble)
                                )
                            ),
                            shape = CircleShape
                        )
                        .padding(horizontal = 6.dp, vertical = 2.5.dp),
                    style = TextStyle(
                        fontSize = 8.sp,
                        fontWeight = FontWeight(600),
                        color = Color(0xF2FFFFFF),
                        lineHeight = 11.2.sp,
                        letterSpacing = 0.24.sp
                    )
                )
            }
        }
        // requiredSizeIn keeps the label area at least 17 dp tall, even when no label renders.
        UserLabelStatus(
            modifier = Modifier
                .padding(top = 8.dp)
                .requiredSizeIn(minHeight = 17.dp),
            user = user,
            textPrimaryColor
        )
    }
}

@Composable
fun UserLabelStatus(
    modifier: Modifier = Modifier,
    user: UserItem, textPrimaryColor: Color
) {
    // The labels are spaced 4 dp apart. Each one centres itself vertically, which overrides the
    // row's top alignment.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A null or empty value hides this chip. Its background is the text colour at 10% alpha.
        user.mbti()?.takeIf { it.isNotEmpty() }?.let { mbti ->
            Text(
                text = mbti,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .background(
                        color = colorResource(R.color.orange_04).copy(alpha = 0.10f),
                        shape = RoundedCornerShape(3.dp)
                    )
                    .padding(horizontal = 3.dp, vertical = 1.dp),
                style = TextStyle(
                    fontSize = 10.sp,
                    fontWeight = FontWeight(600),
                    color = colorResource(R.color.orange_04),
                    lineHeight = 14.sp,
                    letterSpacing = 0.3.sp
                )
            )
        }
        // The icon shows only when the gender status, its icon and its picture URL are all
        // non-null.
        user.genderStatus()?.icon?.picURL?.let { url ->
            AsyncImage(
                model = url,
                modifier = Modifier
                    .align(Alignment.CenterVertically)
                    .size(16.dp),
                contentDescription = "gender cover",
                error = ColorPainter(colorResource(R.color.common_placeholder_color)),
                contentScale = ContentScale.FillBounds
            )
        }
        // Age shows only when its toInt() value is above zero, so a zero or negative age hides the
        // label. The text is that integer value.
        user.ageStatus()?.age?.takeIf { it.toInt() > 0 }?.let { age ->
            Text(
                text = "${age.toInt()}",
                modifier = Modifier.align(Alignment.CenterVertically),
                style = TextStyle(
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    color = textPrimaryColor,
                    lineHeight = 16.8.sp,
                    letterSpacing = 0.24.sp
                )
            )
        }
    }
}
