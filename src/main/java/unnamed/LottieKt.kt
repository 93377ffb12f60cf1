package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.airbnb.lottie.compose.LottieCompositionResult

@Composable
fun Lottie(
    url: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit
) {
    val retrySignal = rememberRetrySignal()
    val composition = rememberLottieComposition(
        spec = LottieCompositionSpec.Url(url),
        key = url,
        onRetry = { _, _ ->
            retrySignal.runExclusive()
            true
        }
    )
    // Null until the composition has loaded, so the image shows nothing meanwhile.
    val state = composition.extractComposition()
    showImage(
        state = state,
        modifier = modifier,
        overrideWidth = Int.MAX_VALUE,
        scale = contentScale
    )
}

fun LottieCompositionResult.extractComposition() = value
