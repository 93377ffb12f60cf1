/*
 * Two Compose cover carousels that cycle through a list of image models on a timer. The fade
 * variant keeps its index and model in state keyed on the list, and a LaunchedEffect loop changes
 * the model so Crossfade animates between AsyncImage loads. The pager variant drives a
 * HorizontalPager's own state instead. In both, a new cover list restarts the loop.
 */
package unnamed

import coil.compose.AsyncImage
import coil.request.ImageRequest
import androidx.compose.ui.platform.LocalContext

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.delay
import pdb.app.base.R

/**
 * Shows one cover at a time and cross-fades to the next every interval milliseconds, after a first
 * wait of the same length.
 */
@Composable
fun FadeInOutLooperCover(cover: List<Any>, width: Dp, height: Dp, interval: Long = 5000, duration: Int = 300) {
    // Keyed on cover, so passing a new list resets the index to 0 and restarts the effect below.
    var curIndex by remember(cover) { mutableIntStateOf(0) }
    var coverModel by remember(cover) { mutableStateOf(cover.firstOrNull() ?: "") }
    LaunchedEffect(cover) {
        // With zero or one cover there is nothing to cycle, so the effect ends and the single
        // model stays.
        if (cover.size <= 1) {
            return@LaunchedEffect
        }
        delay(interval)
        while (true) {
            // Wraps around: with 3 covers the index goes 0, 1, 2, and then 2 + 1 >= 3 sends it
            // back to 0.
            curIndex = if (curIndex + 1 >= cover.size) {
                0
            } else {
                curIndex + 1
            }
            coverModel = cover.getOrNull(curIndex) ?: cover.firstOrNull() ?: ""
            if (cover.size <= 1) {
                break
            }
            delay(interval)
        }
    }

    Box(modifier = Modifier.size(width = width, height = height), contentAlignment = Alignment.TopStart) {
        // An empty list draws only the sized, blank box.
        if (cover.isNotEmpty()) {
            Crossfade(targetState = coverModel, animationSpec = tween(duration), label = "fade") {
                AsyncImage(
                    model = ImageRequest.Builder(LocalContext.current).data(it).crossfade(true).build(),
                    contentDescription = "user cover",
                    modifier = Modifier.size(width = width, height = height),
                    placeholder = ColorPainter(colorResource(R.color.common_placeholder_color)),
                    contentScale = ContentScale.Crop
                )
            }
        }
    }
}

/**
 * Slides the pager one page forward every 2000 ms and jumps back to the first page after the last;
 * images are drawn at 70% opacity.
 */
@Composable
fun SeeMoreLooperCover(cover: List<Any>, width: Dp, height: Dp) {
    val pagerState = rememberPagerState { cover.size }
    LaunchedEffect(cover) {
        delay(2000)
        while (true) {
            if (pagerState.currentPage + 1 >= cover.size) {
                pagerState.animateScrollToPage(0)
            } else {
                pagerState.animateScrollToPage(pagerState.currentPage + 1)
            }
            delay(2000)
        }
    }

    HorizontalPager(state = pagerState, modifier = Modifier.size(width = width, height = height)) { index ->
        AsyncImage(
            model = ImageRequest.Builder(LocalContext.current).data(cover[index]).crossfade(true).build(),
            contentDescription = "user cover",
            modifier = Modifier
                .size(width = width, height = height)
                .alpha(0.7f),
            placeholder = ColorPainter(colorResource(R.color.common_placeholder_color)),
            contentScale = ContentScale.Crop
        )
    }
}
