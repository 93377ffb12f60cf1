/*
 * Draws one row of a ranking list: a fixed-width rank label, a round tappable cover image, a title
 * with a subtitle, then any trailing content the caller passes in. CommonRankingItem lays out that
 * row. RankingItem wraps it and adds a 24 dp award badge at the end, which is either a looping
 * Lottie animation loaded from a URL or a still image. The RankingItemOfAwardCentre overload only
 * renames its arguments and forwards them to RankingItem, so all three lead to the same layout.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieRetrySignal
import pdb.app.base.R

/**
 * The Row aligns its children to the top, but the rank box and the text column center themselves
 * vertically. The cover image has no alignment of its own, so it stays at the top of a row that
 * grows taller, for example when the subtitle wraps.
 */
@Composable
fun CommonRankingItem(
    modifier: Modifier = Modifier,
    rank: String,
    coverUrl: String?,
    title: String,
    subtitle: String,
    subtitleColor: Color,
    onCoverClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit,
) {
    Row(
        modifier = modifier.then(Modifier.padding(vertical = 16.dp)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // requiredSizeIn gives the rank at least 44 dp of width, so one-digit and two-digit ranks
        // start their covers at the same x position. Wider rank text can still push the box wider
        // than that.
        Box(
            modifier = Modifier.align(alignment = Alignment.CenterVertically)
                .requiredSizeIn(minWidth = 44.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                modifier = Modifier.align(alignment = Alignment.Center),
                text = rank,
                color = colorResource(R.color.gray_03),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The click handler is remembered per onCoverClick and is always attached. A null callback
        // makes a tap do nothing instead of removing clickability.
        AsyncImage(
            modifier = Modifier.clickable(onClick = remember(onCoverClick) { { onCoverClick?.invoke() } })
                .clip(CircleShape)
                .size(48.dp),
            model = coverUrl,
            contentDescription = "User cover",
            contentScale = ContentScale.Crop,
            placeholder = ColorPainter(colorResource(R.color.common_placeholder_color)),
        )
        // weight(1f) makes the text column take all the width left after the rank, the cover and
        // the trailing content, so that content is pushed to the row's end.
        Column(
            modifier = Modifier.padding(horizontal = 8.dp)
                .weight(1f)
                .align(alignment = Alignment.CenterVertically),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title is limited to one line with an ellipsis. The subtitle below has no line
            // limit, so a long subtitle makes the row taller.
            Text(
                text = title,
                color = colorResource(R.color.gray_02),
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.42.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
            Text(
                modifier = Modifier.padding(top = 2.dp),
                text = subtitle,
                color = subtitleColor,
                fontSize = 12.sp,
                fontWeight = FontWeight.Normal,
                letterSpacing = 0.24.sp,
            )
        }
        // The caller's content runs in the Row's scope, after the weighted column, so it sits at
        // the right edge and can use RowScope modifiers.
        content()
    }
}

/**
 * The ranking row under the names the award centre's ranking page calls it with, handed on in the
 * same order: the row's name and score text, the award's two images, the cover click and the trailing content.
 */
@JvmName("RankingItemOfAwardCentre")
@Composable
fun RankingItem(
    modifier: Modifier = Modifier,
    rank: String,
    coverUrl: String?,
    name: String?,
    scoreText: String,
    scoreTextColor: Color,
    defaultTxt: String?,
    prefixTxt: String?,
    clickAvatar: () -> Unit,
    clickKFImpl: @Composable RowScope.() -> Unit,
) {
    // name.orEmpty() turns a null name into an empty title, because the shared row takes a
    // non-null String.
    RankingItem(
        modifier = modifier, rank = rank, coverUrl = coverUrl, title = name.orEmpty(), subtitle = scoreText,
        subtitleColor = scoreTextColor, lottieUrl = defaultTxt, previewUrl = prefixTxt, onCoverClick = clickAvatar, content = clickKFImpl,
    )
}

@Composable
fun RankingItem(
    modifier: Modifier = Modifier,
    rank: String,
    coverUrl: String?,
    title: String,
    subtitle: String,
    subtitleColor: Color,
    lottieUrl: String? = null,
    previewUrl: String? = "",
    onCoverClick: (() -> Unit)? = null,
    content: @Composable RowScope.() -> Unit,
) {
    CommonRankingItem(
        modifier = modifier,
        rank = rank,
        coverUrl = coverUrl,
        title = title,
        subtitle = subtitle,
        subtitleColor = subtitleColor,
        onCoverClick = onCoverClick
    ) {
        // The caller's content comes first, so it is drawn to the left of the award badge.
        content()
        Box(
            modifier = Modifier.align(alignment = Alignment.CenterVertically)
                .padding(end = 16.dp),
            contentAlignment = Alignment.TopStart
        ){
            // A null or empty lottieUrl picks the still image built from previewUrl. For example,
            // lottieUrl = null with previewUrl = "a.png" shows that image. Any other lottieUrl
            // shows the animation and ignores previewUrl.
            if (lottieUrl.isNullOrEmpty()) {
                AsyncImage(
                    modifier = Modifier.clip(shape = CircleShape).size(24.dp),
                    model = previewUrl,
                    contentDescription = "User cover",
                    contentScale = ContentScale.Inside,
                    placeholder = ColorPainter(colorResource(R.color.common_placeholder_color)),
                )
            } else {
                val retrySignal = rememberLottieRetrySignal()
                // Using the URL as cacheKey lets rows that share a lottieUrl reuse one parsed
                // composition. The composition stays null until loading ends.
                val composition by rememberLottieComposition(
                    LottieCompositionSpec.Url(lottieUrl),
                    cacheKey = lottieUrl,
                    // Waits for the retry signal, then lets the load be retried
                    onRetry = { _, _ ->
                        retrySignal.awaitRetry()
                        true
                    }
                )
                // While composition is null, LottieAnimation draws nothing inside its 24 dp box.
                // Once loaded, the animation loops with no end.
                LottieAnimation(
                    modifier = Modifier.size(24.dp),
                    composition = composition,
                    iterations = LottieConstants.IterateForever
                )
            }
        }
    }
}
