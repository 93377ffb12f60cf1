/*
 * Builds a Compose top bar for an inbox screen: a 44dp-tall Box that overlaps a left slot (back
 * arrow or tappable avatar), an optional feeling-status view, a right-aligned row of optional icon
 * buttons, and a centred title with an optional spinner. Boolean and nullable parameters decide
 * which pieces appear. Each tap is forwarded to an optional callback, so the caller holds all
 * state and the bar only renders it. Avatar loads images through Coil, and FeelingStatus embeds a
 * classic Android view through AndroidView.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.chat.bubble.FeelingStatusView

/**
 * Shows the model cropped to fill the modifier's bounds. If loading fails, the placeholder colour
 * is painted instead, so a broken URL leaves a solid circle rather than an empty gap.
 */
@Composable
fun Avatar(modifier: Modifier, model: Any) {
    AsyncImage(
        model, "userCenter",
        modifier,
        error = ColorPainter(colorResource(R.color.common_placeholder_color)),
        contentScale = ContentScale.Crop
    )
}

/**
 * Hosts a FeelingStatusView inside Compose and pushes the current status into it on every
 * recomposition.
 */
@Composable
fun FeelingStatus(
    modifier: Modifier,
    status: Int,
    onSocialStatusClick: (() -> Unit)?
) {
    val context = LocalContext.current
    // The remember has no keys, so one view instance lives for as long as this call site stays in
    // composition. Its click listener keeps the callback that was passed on the first composition.
    val view = remember {
        FeelingStatusView(context).also {
            it.setOnClickListener { onSocialStatusClick?.invoke() }
        }
    }
    // This runs in the composable body rather than in an AndroidView update block, so each
    // recomposition with a new status refreshes the view that already exists.
    view.showStatus(status)
    // The factory hands back the remembered instance instead of building a new view.
    AndroidView(factory = { view }, modifier = modifier)
}

/**
 * Lays out the bar; every feature is off or empty by default except the inbox icon, which
 * showInbox enables.
 */
@Composable
fun InboxTopBar(
    title: String,
    coverUrl: String? = null,
    coverBadge: Int = 0,
    showBackArrow: Boolean = false,
    showAddGroup: Boolean = false,
    showHistoryIcon: Boolean = false,
    inboxBadge: Int = 0,
    showInbox: Boolean = true,
    socialStatus: Int? = null,
    showTitleProgress: Boolean = false,
    showVisitor: Boolean = false,
    showAddIcon: Boolean = false,
    visitorUnread: Int = 0,
    backgroundColor: Color = Color.Unspecified,
    onNewGroupClick: (() -> Unit)? = null,
    onInboxClick: (() -> Unit)? = null,
    onAvatarClick: (() -> Unit)? = null,
    onSocialStatusClick: (() -> Unit)? = null,
    onHistoryClick: (() -> Unit)? = null,
    onVisitorClick: (() -> Unit)? = null,
    onNavBackClick: (() -> Unit)? = null,
    onRequestShowMenu: (() -> Unit)? = null
) {
    // Background comes before statusBarsPadding, so the colour also fills the area behind the
    // status bar. Height follows padding, so the content area is exactly 44dp, with 6dp of top
    // padding and the status-bar inset added above it.
    Box(
        modifier = Modifier
            .background(backgroundColor)
            .statusBarsPadding()
            .fillMaxWidth()
            .padding(start = 16.dp, top = 6.dp, end = 6.dp, bottom = 0.dp)
            .height(44.dp)
    ) {
        // avatar or back arrow
        if (showBackArrow) {
            // With a 44dp size and 10dp padding, the arrow glyph is 24dp. The -14dp offset moves
            // that glyph left into the bar's 16dp start padding.
            Image(
                painterResource(R.drawable.ic_back_arrow), "nav_back",
                modifier = Modifier
                    .size(44.dp)
                    .padding(10.dp)
                    .offset((-14).dp, 0.dp)
                    .clickAction {
                        onNavBackClick?.invoke()
                    },
                contentScale = ContentScale.FillWidth,
                colorFilter = ColorFilter.tint(colorResource(R.color.gray_01)),
            )
        } else {
            // fillMaxHeight makes the avatar's tap target span the whole 44dp height, not just the
            // 32dp circle.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .clickAction {
                        onAvatarClick?.invoke()
                    },
            ) {
                // A null coverUrl falls back to the default avatar drawable id, which AsyncImage
                // accepts as a model just as it accepts a URL string.
                Avatar(
                    Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .align(Alignment.CenterStart),
                    coverUrl ?: R.drawable.ic_default_avatar_none
                )
                // The badge is drawn only for positive counts; zero or negative counts hide it.
                // The offset nudges it 4dp right and 2dp down from the top-end corner.
                if (coverBadge > 0) {
                    Badge(
                        modifier = Modifier
                            .offset(4.dp, 2.dp)
                            .align(Alignment.TopEnd),
                        coverBadge
                    )
                }
            }
        }
        // The 48dp start padding clears the 32dp avatar plus a 16dp gap. The status view is shown
        // whenever a status is given, including when the back arrow replaces the avatar.
        if (socialStatus != null) {
            FeelingStatus(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = 48.dp, top = 0.dp, end = 0.dp, bottom = 0.dp),
                socialStatus,
                onSocialStatusClick
            )
        }
        // 右侧按钮
        Row(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .fillMaxHeight(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The Row lays icons out left to right in this order: history, add group, inbox,
            // visitor, add. Each one is a 44dp square tap target.
            if (showHistoryIcon) {
                // ContentScale.Inside only scales the drawable down, never up, so icons keep their
                // intrinsic size when it fits within 44dp.
                Image(
                    painterResource(R.drawable.ic_new_history), "new group",
                    modifier = Modifier
                        .size(44.dp)
                        .clickAction {
                            onHistoryClick?.invoke()
                        },
                    contentScale = ContentScale.Inside,
                    colorFilter = ColorFilter.tint(colorResource(R.color.gray_01)),
                )
            }
            if (showAddGroup) {
                Image(
                    painterResource(R.drawable.ic_new_group_chat), "new group",
                    modifier = Modifier
                        .size(44.dp)
                        .clickAction {
                            onNewGroupClick?.invoke()
                        },
                    contentScale = ContentScale.Inside,
                    colorFilter = ColorFilter.tint(colorResource(R.color.gray_01)),
                )
            }
            if (showInbox) {
                // The wrapping Box lets the unread badge align to the icon's top-end corner.
                Box(Modifier) {
                    Image(
                        painterResource(R.drawable.ic_inbox), "new group",
                        modifier = Modifier
                            .size(44.dp)
                            .clickAction {
                                onInboxClick?.invoke()
                            },
                        contentScale = ContentScale.Inside,
                        colorFilter = ColorFilter.tint(colorResource(R.color.gray_01)),
                    )
                    // The badge appears only for a positive count.
                    if (inboxBadge > 0) {
                        Badge(
                            Modifier.align(Alignment.TopEnd),
                            inboxBadge
                        )
                    }
                }
            }
            // Unlike the inbox icon, this glyph is padded to 24dp and stretched with FillBounds.
            if (showVisitor) {
                Box(Modifier) {
                    Image(
                        painterResource(R.drawable.ic_foot_new), "new group",
                        modifier = Modifier
                            .size(44.dp)
                            .padding(10.dp)
                            .clickAction {
                                onVisitorClick?.invoke()
                            },
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(colorResource(R.color.gray_01)),
                    )
                    // The prefix makes this count read as an increase, for example "+3".
                    if (visitorUnread > 0) {
                        Badge(
                            Modifier.align(Alignment.TopEnd),
                            visitorUnread,
                            prefix = "+"
                        )
                    }
                }
            }
            // The add icon is dimmed to 30% opacity whenever the inbox icon is also shown. It is
            // still clickable at that opacity.
            if (showAddIcon) {
                Box(Modifier) {
                    Image(
                        painterResource(R.drawable.ic_circle_add), "new group",
                        modifier = Modifier
                            .size(44.dp)
                            .padding(10.dp)
                            .alpha(if (showInbox) 0.3f else 1.0f)
                            .clickAction {
                                onRequestShowMenu?.invoke()
                            },
                        contentScale = ContentScale.FillBounds,
                        colorFilter = ColorFilter.tint(colorResource(R.color.gray_01)),
                    )
                }
            }
        }
        // The title is centred across the full bar width regardless of the side content.
        // requiredSizeIn ignores the parent's constraints, so the cap always holds: it is 132/375
        // of the screen width, converted from pixels with toDp. For example, 1080 px gives 380.16
        // px, which is about 126.7dp at density 3.
        Row(
            modifier = Modifier
                .align(Alignment.Center)
                .requiredSizeIn(
                    maxWidth = LocalDensity.current.run { (AppUtils.getScreenWidth() * 132 / 375f).toDp() }
                ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Centred vertically inside the top-aligned Row, so the text sits in the middle of the
            // 44dp height.
            Text(
                title,
                Modifier.align(Alignment.CenterVertically),
                style = TextStyle(
                    color = colorResource(R.color.gray_01),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(600),
                    letterSpacing = 0.48.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.4.sp
                )
            )
            // An optional 16dp loading spinner placed 4dp after the title text; it takes up no
            // width when hidden.
            if (showTitleProgress) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = 4.dp, top = 0.dp, end = 0.dp, bottom = 0.dp)
                        .size(16.dp),
                    color = colorResource(R.color.pbdgreen_04),
                    strokeWidth = 1.5.dp,
                    strokeCap = StrokeCap.Round
                )
            }
        }
    }
}
