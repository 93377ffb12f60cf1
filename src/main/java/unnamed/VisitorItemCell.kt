/*
 * Draws one tappable row for a visitor: a 60dp avatar with optional online and audio markers, a
 * text column, and an optional visit counter on the right. The isPro flag decides how much is
 * shown. When it is false, the avatar and post thumbnails are blurred, the username is replaced by
 * a visit-count sentence, and the gender icon and region are dropped. The counter appears when
 * either isDate or isPro is true. The cell keeps no state and reads everything from visitor on
 * each recomposition.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R
import pdb.app.repo.user.Visitor
import pdb.app.wording.R as WordingR

/**
 * The clickable comes before padding, so the whole row, padding included, responds to taps and
 * forwards them to onClick.
 */
@Composable
fun VisitorItemCell(
    visitor: Visitor,
    isPro: Boolean,
    isDate: Boolean,
    onClick: () -> Unit
) {
    val user = visitor.user

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Box(
            contentAlignment = Alignment.TopStart
        ) {
            // Background comes before clip so the gray circle shows while the image loads. For
            // non-pro users the image is blurred twice: by Modifier.blur and by a
            // BlurTransformation applied to the loaded bitmap.
            AsyncImage(
                model = user.coverUrl(),
                contentDescription = "Channel Cover",

                modifier = Modifier
                    .size(60.dp)
                    .background(colorResource(id = R.color.gray_04), CircleShape)
                    .clip(CircleShape)
                    .blur(if (isPro) 0.dp else 10.dp),
                requestBuilder = {
                    if (!isPro) {
                        // Modifier.blur takes effect only on Android 12 and above, so this
                        // bitmap-level transformation keeps the avatar hidden on older devices
                        // too.
                        transformations(BlurTransformation(3f, 6f))
                    }
                },
                contentScale = ContentScale.Crop,
            )
            if (user.isOnline()) {
                // The online dot sits at the avatar's bottom-right. Its 2dp border uses the
                // content background color, which cuts a ring between the dot and the photo.
                Spacer(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(14.dp)
                        .background(colorResource(id = R.color.pbdgreen_04), CircleShape)
                        .border(
                            width = 2.dp,
                            color = colorResource(id = R.color.content_bg),
                            shape = CircleShape
                        )
                )
            }
            if (user.hasAudioMessages()) {
                // Tint is Color.Unspecified so the drawable keeps its own colors instead of the
                // default content tint.
                Icon(
                    painter = painterResource(id = R.drawable.ic_audio_play),
                    contentDescription = "audio",
                    modifier = Modifier.align(Alignment.BottomStart),
                    tint = Color.Unspecified
                )
            }
        }
        // weight(1f) gives this column all width left after the avatar, the 16dp gaps and the
        // optional counter.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // Arguments are positional. For non-pro users the title becomes the visited-x-times
            // string, with a null visitTimes counted as 1. The region is passed only when the user
            // is pro and the region's shown flag is set. The MBTI relation is passed whatever
            // isPro is.
            UsernameNameBadge(
                Modifier.fillMaxWidth(),
                user.id,
                if (isPro) {
                    user.username
                } else {
                    stringResource(WordingR.string.user_visited_x_times, visitor.visitTimes ?: 1L)
                },
                if (isPro) {
                    user.genderStatus?.icon?.picURL
                } else {
                    null
                },
                user.region()?.takeIf { isPro && it.shown }?.wording,
                visitor.mbtiWithRelation?.let {
                    // The MBTI text is wrapped as a single orange ColoredText. A null
                    // mbtiWithRelation passes null instead of a list.
                    listOf(ColoredText(it, colorResource(id = R.color.orange_03)))
                },
                null,
                null,
                false
            )
            user.commonInterest?.let { tag ->
                val interestName = tag.tagI18n?.getTranslation() ?: tag.tag
                // The interest name uses the translated tag when tagI18n gives one and falls back
                // to the raw tag otherwise. Long names are cut to one ellipsized line.
                Text(
                    text = stringResource(WordingR.string.mutual_x, interestName),
                    style = TextStyle(
                        color = colorResource(id = R.color.pbdgreen_05),
                        fontSize = 12.sp,
                        fontWeight = FontWeight(400),
                        letterSpacing = 0.24.sp,
                        lineHeight = 16.8.sp,
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // A missing visitDate is passed to DateFormatter as 0L rather than skipped, so this
            // line is always rendered.
            Text(
                text = DateFormatter.format(visitor.visitDate ?: 0L),
                style = TextStyle(
                    color = colorResource(id = R.color.gray_04),
                    fontSize = 12.sp,
                    fontWeight = FontWeight(400),
                    letterSpacing = 0.24.sp,
                    lineHeight = 16.8.sp
                )
            )
            user.latestPostImages?.let { list ->
                if (list.isNotEmpty()) {
                    // The thumbnail row is built only for a non-null, non-empty list, so an empty
                    // list leaves no gap in the column.
                    Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                        // At most three images are shown, each with weight 1 and a square aspect
                        // ratio. Non-pro users get the same double blur as the avatar.
                        list.take(3).forEach { image ->
                            AsyncImage(
                                model = image.safeThumbUrl,
                                contentDescription = "Channel Cover",

                                modifier = Modifier
                                    .weight(1f)
                                    .aspectRatio(1f)
                                    .background(
                                        colorResource(id = R.color.common_placeholder_color),
                                        RoundedCornerShape(6.dp)
                                    )
                                    .clip(RoundedCornerShape(6.dp))
                                    .blur(if (isPro) 0.dp else 10.dp),
                                requestBuilder = {
                                    if (!isPro) {
                                        transformations(BlurTransformation(3f, 6f))
                                    }
                                },
                                contentScale = ContentScale.Crop,
                            )
                        }
                        // Fill the remaining slots so the thumbnails keep a third of the width each
                        repeat(3 - list.size) {
                            // With one image, repeat(2) adds two empty square cells, so that image
                            // still takes a third of the width. With five images, repeat(-2) runs
                            // zero times and the three shown fill the row.
                            Spacer(modifier = Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                            )
                        }
                    }
                }
            }
        }
        // The counter row is 60dp tall, the same as the avatar, so its vertically centered
        // children line up with the avatar's middle.
        if (isDate || isPro) {
            Row(
                modifier = Modifier.height(60.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // A null visitTimes is shown as 1, the same default used in the non-pro title.
                Text(
                    text = (visitor.visitTimes ?: 1L).toString(),
                    modifier = Modifier.align(Alignment.CenterVertically),
                    style = TextStyle(
                        color = colorResource(id = R.color.pbdgreen_04),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.48.sp,
                        textAlign = TextAlign.Center,
                        lineHeight = 22.4.sp,
                    )
                )
                // Padding is applied before size, so the 2dp start gap is added outside the 20dp
                // icon rather than shrinking it.
                Icon(
                    painter = painterResource(id = R.drawable.ic_foot_normal),
                    contentDescription = "foot",
                    modifier = Modifier
                        .align(Alignment.CenterVertically)
                        .padding(start = 2.dp)
                        .size(20.dp),
                    tint = colorResource(id = R.color.pbdgreen_04)
                )
            }
        }
    }
}
