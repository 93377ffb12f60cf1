/*
 * Renders compact user headers in Jetpack Compose. The first overload builds a card from a
 * UserItem: an avatar with online and voice badges, a name view hosted from the classic View
 * system, a type line, a prompt-or-bio line and a strip of recent images. When isBlur is true,
 * every image is blurred and all three tap targets do nothing; otherwise each one calls
 * Router.toUser with the user's id. The second overload lays out one row of strings and InfoTag
 * chips that the caller has already resolved.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.common.billing.UsernameView
import pdb.app.repo.user.UserItem

/**
 * The card has rounded bottom corners only, so it can sit flush under content above it. isBlur and
 * showIRLImage are read directly on each composition, so a change to either one recomposes the
 * whole card.
 */
@Composable
fun UserInfoHeader(user: UserItem, isBlur: Boolean, showIRLImage: Boolean) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .background(
                colorResource(R.color.content_bg),
                shape = RoundedCornerShape(bottomStart = 12.dp, bottomEnd = 12.dp)
            )
            .padding(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top
    ) {
        Box(
            modifier = Modifier.clickable {
                // In blur mode a tap on the avatar is swallowed. A null id also ends the handler
                // early, so there is nothing to navigate to.
                if (isBlur) {
                    return@clickable
                } else {
                    Router.toUser(user.id ?: return@clickable)
                }
            },
            contentAlignment = Alignment.TopStart
        ) {
            // The 10dp blur modifier blurs the drawn layer, and the request builder also blurs the
            // bitmap itself. The gray ColorPainter fills the 60dp circle until loading finishes.
            AsyncImage(
                model = user.coverUrl(),
                contentDescription = "",
                modifier = Modifier.size(60.dp)
                    .clip(CircleShape)
                    .blur(if (isBlur) 10.dp else 0.dp),
                placeholder = ColorPainter(colorResource(R.color.gray_06)),
                requestBuilder = {
                    if (isBlur) {
                        // 模糊模式下同时对图片本身做模糊
                        applyBlur { }
                    }
                }
            )
            // The 2dp border uses the card background colour, so the green dot looks cut out of
            // the avatar edge.
            if (user.isOnline()) {
                Spacer(
                    modifier = Modifier.align(Alignment.BottomEnd)
                        .size(14.dp)
                        .background(colorResource(R.color.pbdgreen_04), CircleShape)
                        .border(2.dp, colorResource(id = R.color.content_bg), CircleShape)
                )
            }

            // This badge sits in the opposite bottom corner from the online dot, so both can show
            // at once.
            if (user.hasAudioMessages) {
                Image(
                    painter = painterResource(id = R.drawable.ic_avatar_voice),
                    contentDescription = "",
                    modifier = Modifier.align(Alignment.BottomStart)
                )
            }
        }
        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            val context = LocalContext.current
            // The View is created only once for this position in the composition, and the context
            // is captured at that time. The text size and colour are therefore set once, not on
            // every recomposition.
            val view = remember {
                UsernameView(context).apply {
                    getTextView().textSize = 15f
                    setTextColor(getColorCompat(context, R.color.gray_02))
                }
            }
            // The listener is set again on each recomposition, so its lambda always sees the
            // current isBlur and user rather than the values from the first composition.
            view.setOnClickListener {
                if (isBlur) {
                    return@setOnClickListener
                } else {
                    Router.toUser(user.id ?: return@setOnClickListener)
                }
            }
            AndroidView({ view })
            // These calls run on each recomposition, outside AndroidView's update block. This
            // keeps the name and reveal mode in step with the latest user and isBlur.
            view.bindUserName(user)
            view.setInRevealMode(isBlur)

            user.mbti()?.let { mbti ->
                Text(
                    text = buildAnnotatedString {
                        append(mbti)
                        // The compatibility type is appended only when the relation exists and its
                        // shown flag is true; otherwise the line holds the type string alone.
                        val scale = user.compatibilityRelation()?.takeIf { it.shown }?.type
                        scale?.let {
                            append(" ")
                            // start is taken after the space is appended, so the purple span
                            // covers the space as well. Example: with "INTJ", length is 5 after
                            // the space, start is 4, and the span runs over " " plus the appended
                            // type.
                            val start = length - 1
                            append(scale)
                            addStyle(
                                style = SpanStyle(
                                    color = colorResource(id = R.color.purple_04),
                                    fontWeight = FontWeight.SemiBold
                                ),
                                start = start,
                                end = length
                            )
                        }
                    },
                    color = colorResource(id = R.color.gray_04),
                    fontSize = 12.sp
                )

            }

            // The prompt line takes precedence over the bio. Text returns Unit, so this let never
            // yields null, and the run branch below executes only when behaviour() or its prompt
            // is null.
            user.behaviour()?.prompt?.let { prompt ->
                val isPink = user.behaviour()?.isCommon == true
                // When isCommon is true, the text is highlighted with the green tint at 5% alpha
                // behind it; otherwise the background stays transparent.
                val bgColor =
                    if (isPink) colorResource(id = R.color.pbdgreen_04).copy(alpha = 0.05f)
                    else Color.Transparent
                val textColor =
                    if (isPink) colorResource(id = R.color.pbdgreen_05)
                    else colorResource(id = R.color.gray_04)
                Text(
                    text = prompt,
                    modifier = Modifier.background(bgColor),
                    color = textColor,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            } ?: run {
                // The bio line is also cut to a single line with an ellipsis, matching the prompt
                // line it replaces.
                user.bio()?.let { bio ->
                    Text(
                        text = bio,
                        color = colorResource(id = R.color.gray_04),
                        fontSize = 12.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }

            // A null list skips the strip entirely. An empty list still composes a clickable Row
            // with no images in it.
            val images = if (showIRLImage) user.latestIRLImages() else user.latestPostImages()
            images?.let {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier.clickable {
                        if (isBlur) {
                            return@clickable
                        } else {
                            // previewIRLFlag passes on which image set was shown, so the
                            // destination can open on the matching set.
                            Router.toUser(user.id ?: return@clickable, previewIRLFlag = showIRLImage)
                        }
                    },
                ) {
                    // Each thumbnail is 72dp wide. In IRL mode, the 0.5555556 aspect ratio gives a
                    // height of about 129.6dp; otherwise the thumbnails are square. The crop scale
                    // fills that box without letterboxing.
                    images.forEach { item ->
                        AsyncImage(
                            model = item.safeThumbUrl,
                            contentDescription = "",
                            modifier = Modifier.width(72.dp)
                                .aspectRatio(if (showIRLImage) 0.5555556f else 1f)
                                .clip(RoundedCornerShape(8.dp))
                                .blur(if (isBlur) 10.dp else 0.dp),
                            contentScale = ContentScale.Crop,
                            placeholder = ColorPainter(colorResource(R.color.gray_06)),
                            requestBuilder = {
                                if (isBlur) {
                                    // 模糊模式下同时对图片本身做模糊
                                    applyBlur { }
                                }
                            }
                        )
                    }
                }
            }
        }
    }
}

/** A small coloured label after the name (an MBTI type, ...). */
data class InfoTag(val text: String, val color: Color)

/**
 * One line of user facts: name, gender icon, region emoji and [tags], then [trailing] when given.
 * With [singleLine] the name is cut to one line.
 */
@Composable
fun UserInfoHeader(
    modifier: Modifier,
    id: String,
    name: String,
    genderIconUrl: String?,
    region: String?,
    tags: List<InfoTag>,
    trailing: (@Composable () -> Unit)?,
    singleLine: Boolean = false,
) {
    /**
     * Unlike the first overload, this one applies the caller's modifier to the Row. Padding and
     * width are therefore decided by the caller.
     */
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Row measures the unweighted icon, region, tags and trailing content first. The name then
        // takes at most the space left over, and fill=false lets it stay narrower, so a long name
        // ellipsizes instead of pushing the tags off screen.
        Text(
            text = name,
            modifier = Modifier.weight(1f, fill = false),
            color = colorResource(R.color.gray_01),
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = if (singleLine) 1 else Int.MAX_VALUE,
            overflow = TextOverflow.Ellipsis,
        )
        // A null icon URL composes nothing, and the 4dp spacing is not reserved for it.
        genderIconUrl?.let {
            AsyncImage(model = it, contentDescription = "", modifier = Modifier.size(14.dp))
        }
        region?.let { Text(text = it, fontSize = 12.sp) }
        // Each chip draws its background in its own colour at 10% alpha, with the text in the full
        // colour, so any tag colour stays readable.
        tags.forEach { tag ->
            Text(
                text = tag.text,
                modifier = Modifier
                    .background(tag.color.copy(alpha = 0.1f), RoundedCornerShape(4.dp))
                    .padding(horizontal = 4.dp),
                color = tag.color,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
        // The trailing content comes last, so it sits after the tags and also takes its width
        // before the weighted name.
        trailing?.invoke()
    }
}
