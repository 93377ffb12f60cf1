/*
 * Draws a user's name on one line, followed by a row of role badges, colored labels, a gender
 * icon, a region and small end icons, all inside one BoxWithConstraints. The name and the row
 * share three state values, all keyed on id: the name's laid-out width, the cap on that width, and
 * the row's offset. The row's measured width sets the name's cap, and the name's width, clamped to
 * that cap, pushes the row to start 4 dp after the name. Each side feeds the other through state
 * written in layout callbacks, so further passes run until the values stop changing.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.repo.analysis.UserRoleBadge

/**
 * A null list or string leaves its part out of the row. A non-null nameStyle replaces the whole
 * computed style, so it also drops the blur and premium colors.
 */
@Composable
fun UsernameNameBadge(
    modifier: Modifier = Modifier,
    id: String,
    name: String,
    genderIconUrl: String?,
    region: String?,
    labels: List<ColoredText>?,
    endIcons: List<Int>?,
    badges: List<UserRoleBadge>? = null,
    isBlurMode: Boolean = false,
    nameStyle: TextStyle? = null
) {
    // This is the starting cap on the name's width before the row has been measured. Keying on id
    // resets all three values when a different user is shown.
    val nameMaxWidth = remember(id) { mutableStateOf(108.dp) }
    val nameWidth = remember(id) { mutableStateOf(0.dp) }
    // Holds min(nameWidth, nameMaxWidth) once either callback has run. For example, a name 150 dp
    // wide with a 120 dp cap gives 120, so the row starts at 124 dp.
    val extraOffset = remember(id) {
        mutableStateOf(0.dp)
    }
    val localDisplay = LocalDensity.current

    // True when any badge has type "proUser". A null list gives false. The value is recomputed
    // only when the badges list changes.
    val isPremium = remember(badges) {
        badges?.any { it.type == "proUser" } ?: false
    }

    BoxWithConstraints(modifier = modifier) {
        Text(
            modifier = if (isBlurMode) {
                // In blur mode the text is transparent (see the color below) and a 10% alpha
                // rounded rectangle is drawn over its bounds. The name keeps its width, but its
                // letters are hidden.
                val color = colorResource(id = R.color.gray_01).copy(alpha = 0.1f)
                // Converted to pixels because CornerRadius in drawRoundRect takes pixel values.
                val radius = with(LocalDensity.current) { 4.dp.toPx() }
                Modifier
                    .requiredSizeIn(maxWidth = nameMaxWidth.value)
                    .drawWithContent {
                        drawContent()
                        drawContext.canvas
                        drawRoundRect(
                            color = color,
                            cornerRadius = CornerRadius(radius, radius),
                        )
                    }
            } else {
                // Same width cap as in blur mode, without the overlay.
                Modifier.requiredSizeIn(maxWidth = nameMaxWidth.value)
            },
            onTextLayout = {
                nameWidth.value = with(localDisplay) { it.size.width.toDp() }
                extraOffset.value = if (nameWidth.value > nameMaxWidth.value) {
                    // The clamp is repeated here so the row moves as soon as the text is laid out,
                    // not only when the row resizes.
                    nameMaxWidth.value
                } else {
                    nameWidth.value
                }
            },
            text = name,
            style = nameStyle ?: TextStyle(
                color = when {
                    isBlurMode -> Color.Transparent
                    // Premium users get the premium color only when not blurred; blur takes
                    // precedence.
                    isPremium -> colorResource(id = R.color.premium_main)
                    else -> colorResource(id = R.color.gray_02)
                },
                fontSize = 16.sp,
                fontWeight = FontWeight(600),
                letterSpacing = 0.48.sp,
                lineHeight = 22.4.sp
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )

        // The row follows the name; its own width limits how wide the name may grow.
        Row(
            modifier = Modifier
                .onSizeChanged {
                    // Example: a box maxWidth of 300 dp and a row 100 dp wide give a cap of 196
                    // dp. A row wider than maxWidth - 4 dp makes the cap negative.
                    nameMaxWidth.value =
                        maxWidth - 4.dp - with(localDisplay) { it.width.toDp() }
                    // Repeats the clamp from onTextLayout, so the offset follows whichever of the
                    // two values changed last.
                    extraOffset.value = if (nameWidth.value > nameMaxWidth.value) {
                        nameMaxWidth.value
                    } else {
                        nameWidth.value
                    }
                }
                .offset(x = (4 + extraOffset.value.value).dp)
                .align(Alignment.CenterStart),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each badge image is 16 dp, loaded from imgModel, and shows a placeholder color while
            // it loads.
            badges?.let { users ->
                users.forEach { user ->
                    AsyncImage(
                        model = user.imgModel,
                        contentDescription = "premium badge",
                        modifier = Modifier
                            .size(16.dp)
                            .align(Alignment.CenterVertically),
                        placeholder = ColorPainter(colorResource(id = R.color.common_placeholder_color)),
                        contentScale = ContentScale.Fit
                    )
                }
            }
            // Each label is a small chip that uses its own text and background colors, with 3 dp
            // rounded corners.
            labels?.let { labels ->
                labels.forEach {
                    Text(
                        modifier = Modifier
                            .background(
                                it.backgroundColor, RoundedCornerShape(3.dp)
                            )
                            .padding(
                                horizontal = 3.dp
                            )
                            .align(Alignment.CenterVertically),
                        text = it.text,
                        style = TextStyle(
                            color = it.textColor,
                            fontSize = 10.sp,
                            fontWeight = FontWeight(600),
                            letterSpacing = 0.3.sp,
                            lineHeight = 14.sp
                        ),
                        maxLines = 1
                    )
                }
            }
            // A null URL omits the icon rather than showing a placeholder.
            if (genderIconUrl != null) {
                AsyncImage(
                    model = genderIconUrl,
                    contentDescription = "gender",
                    modifier = Modifier
                        .size(16.dp)
                        .align(Alignment.CenterVertically),
                    placeholder = ColorPainter(colorResource(id = R.color.common_placeholder_color)),
                    contentScale = ContentScale.Fit
                )
            }
            // The region is shown only when non-null. An empty string still takes a slot in the
            // row's 4 dp spacing.
            if (region != null) {
                Text(
                    text = region,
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
            // Each item is a drawable resource id, drawn at 12 dp in the same gray as the region
            // text.
            endIcons?.let {
                it.forEach {
                    Icon(
                        painter = painterResource(id = it),
                        contentDescription = "muted",
                        modifier = Modifier
                            .size(12.dp)
                            .align(Alignment.CenterVertically),
                        tint = colorResource(id = R.color.gray_04)
                    )
                }
            }
        }
    }
}
