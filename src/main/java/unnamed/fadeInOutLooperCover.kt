/*
 * Cycles a list of image models through one rounded, cropped cover: a coroutine advances a
 * remembered index on a timer and Crossfade animates each switch.
 */
package unnamed

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

/**
 * A [width] x [height] cover that shows [images] one after another, fading each into the next
 * every three seconds and starting over after the last.
 */
@Composable
fun fadeInOutLooperCover(images: List<Any>, width: Dp, height: Dp) {
    if (images.isEmpty()) return
    // Keyed on images, so a new list starts again at its first image.
    val index = remember(images) { mutableIntStateOf(0) }
    // A single image needs no timer and stays still.
    if (images.size > 1) {
        // The loop is cancelled when images changes or the cover leaves composition.
        LaunchedEffect(images) {
            while (true) {
                delay(3000)
                // Wraps around: with three images the index runs 0, 1, 2, 0.
                index.intValue = (index.intValue + 1) % images.size
            }
        }
    }
    // Each switch fades over 600 ms.
    Crossfade(targetState = images[index.intValue % images.size], animationSpec = tween(600), label = "cover") { image ->
        AsyncImage(
            model = image,
            contentDescription = null,
            modifier = Modifier.size(width, height).clip(RoundedCornerShape(12.dp)),
            contentScale = ContentScale.Crop
        )
    }
}
