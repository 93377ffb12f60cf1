/*
 * Plays a Lottie animation loaded from a URL in a loop, scaled by contentScale.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import com.airbnb.lottie.compose.LottieAnimation
import com.airbnb.lottie.compose.LottieCompositionResult
import com.airbnb.lottie.compose.LottieCompositionSpec
import com.airbnb.lottie.compose.LottieConstants
import com.airbnb.lottie.compose.rememberLottieComposition
import com.airbnb.lottie.compose.rememberLottieRetrySignal

@Composable
fun Lottie(
    url: String,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Fit
) {
    // onRetry suspends on this signal and then returns true to retry the load. Nothing here sends
    // the signal, so a retry waits until other code does.
    val retrySignal = rememberLottieRetrySignal()
    val composition = rememberLottieComposition(
        spec = LottieCompositionSpec.Url(url),
        cacheKey = url,
        onRetry = { _, _ ->
            retrySignal.awaitRetry()
            true
        }
    )
    val state = composition.extractComposition()
    LottieAnimation(
        composition = state,
        modifier = modifier,
        iterations = LottieConstants.IterateForever,
        contentScale = contentScale
    )
}

/**
 * Yields the composition once loaded, or null while it is still loading or has failed.
 */
fun LottieCompositionResult.extractComposition() = value
