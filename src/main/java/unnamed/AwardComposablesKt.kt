/*
 * Provides three small Compose building blocks: a clickable sheet title followed by a
 * question-mark icon, a coin image paired with an orange amount label, and a media slot. The media
 * slot shows a looping Lottie animation loaded from a URL, or falls back to a circular preview
 * image when there is no URL. Only the Lottie branch keeps state, remembering a retry signal and a
 * failure callback across recompositions. Colors and icons come from the shared resource class R.
 */
package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieRetrySignal
import pdb.app.base.R

@Composable
fun SheetTitleWithQuestion(
    modifier: Modifier = Modifier,
    title: String,
    onClick: () -> Unit
) {
    // The whole row, title and icon, is one click target; clickable comes before padding, so the
    // 8.dp vertical padding is also tappable.
    Row(
        modifier = modifier
            .clickable { onClick.invoke() }
            .padding(vertical = 8.dp, horizontal = 0.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = title,
            color = colorResource(id = R.color.gray_01),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.48.sp,
            modifier = Modifier.padding(horizontal = 4.dp),
            textAlign = TextAlign.Center
        )
        // The Row aligns children to the top, but this 16.dp icon overrides that to center itself
        // against the taller text line.
        Icon(
            modifier = Modifier
                .size(16.dp)
                .align(Alignment.CenterVertically),
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_question),
            contentDescription = "Ranking question",
            tint = colorResource(id = R.color.gray_04)

        )
    }

}

@Composable
fun CoinText(
    modifier: Modifier = Modifier,
    coinModel: Any,
    coinText: String,
    iconSize: Dp = 16.dp,
    fontSize: TextUnit = 12.sp
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.Top
    ) {
        // coinModel is typed Any and passed straight to Coil, so it can be any model Coil accepts,
        // such as a URL string; requiredSize keeps the icon at iconSize even under tighter parent
        // constraints.
        AsyncImage(
            model = coinModel,
            contentDescription = "coin",
            modifier = Modifier
                .align(Alignment.CenterVertically)
                .requiredSize(iconSize)
        )
        Text(
            text = coinText,
            modifier = Modifier.align(Alignment.CenterVertically),
            color = colorResource(id = R.color.orange_04),
            fontSize = fontSize,
            fontWeight = FontWeight.SemiBold
        )
    }
}

@Composable
fun LottieElseImage(
    lottieUrl: String?,
    previewUrl: String,
    modifier: Modifier
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Both null and "" select the preview image; any other string is treated as a Lottie URL.
        if (lottieUrl.isNullOrEmpty()) {
            // 显示预览图片
            AsyncImage(
                model = previewUrl,
                contentDescription = "User cover",
                modifier = Modifier
                    .clip(shape = CircleShape)
                    .fillMaxSize(),
                placeholder = ColorPainter(
                    color = colorResource(
                        id = R.color.common_placeholder_color
                    )
                ),
                contentScale = ContentScale.Inside
            )
        } else {
            // 显示循环播放的Lottie动画，加载失败时等待重试信号后重试
            val stableRetrySignal = rememberLottieRetrySignal()
            val lottieSource = LottieCompositionSpec.Url(lottieUrl)
            // Remembered with the signal as key, so recompositions reuse the same lambda. On each
            // failed load it suspends until the retry signal fires, then returns true to ask for
            // another attempt. Both the attempt count and the error are ignored, so retries have
            // no limit.
            val onFailure: suspend (Int, Throwable) -> Boolean = remember(stableRetrySignal) {
                { _, _ ->
                    stableRetrySignal.awaitRetry()
                    true
                }
            }
            // The URL doubles as the cache key, so views showing the same URL share one cached
            // composition. lottieState stays null until a load succeeds.
            val lottieState by rememberLottieComposition(
                spec = lottieSource,
                cacheKey = lottieUrl,
                onRetry = onFailure
            )

            // Int.MAX_VALUE is the value lottie-compose treats as repeating forever, so the
            // animation loops without end.
            LottieAnimation(
                composition = lottieState,
                modifier = Modifier.fillMaxSize(),
                iterations = Int.MAX_VALUE
            )
        }
    }
}
