/*
 * Paints a full-size backdrop whose color animates toward the state's background, with two tinted,
 * blurred artworks laid over it. A keyed effect turns each drawable resource into a bitmap and
 * blurs it off the main thread. It stores the results in two remembered states that the image
 * layers read. Recomposition swaps each image in as soon as its state is written.
 */
package unnamed

import pdb.app.blur.BlurEffect

import coil.compose.AsyncImage
import pdb.app.blur.BlurEffect
import android.graphics.Bitmap
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pdb.app.base.R

/**
 * Reads background, leftTint and rightTint from the state; only a change in background restarts
 * the image work, so a new tint alone keeps the old bitmaps.
 */
@Composable
fun InstagramShareBG(
    state: ShareBgState,
) {
    // BoxWithConstraints supplies maxWidth and maxHeight, which set the blur output size further
    // down.
    BoxWithConstraints(
        modifier = Modifier
            .fillMaxSize()
            .background(animateColorAsState(state.background, label = "bg").value)
    ) {
        val context = LocalContext.current
        val res = context.resources
        val density = LocalDensity.current
        // Remembered without a key, so the bitmaps outlive recompositions, and after a background
        // change the previous images stay on screen until the new ones are assigned.
        val leftBitmapState = remember {
            mutableStateOf<Bitmap?>(null)
        }
        val rightBitmapState = remember {
            mutableStateOf<Bitmap?>(null)
        }
        // Tints the side artwork and blurs it off the main thread; failures are ignored
        LaunchedEffect(state.background) {
            // The left image is built before the right; if the left step throws, neither state is
            // written in that run.
            runCatching {
                leftBitmapState.value = ResourcesCompat
                    .getDrawable(
                        res,
                        R.drawable.img_share_ig_left,
                        null,
                    )?.run {
                        // setTint recolors this drawable before toBitmap rasterizes it, so the
                        // tint ends up in the bitmap's pixels.
                        setTint(state.leftTint.toArgb())
                        toBitmap()?.let {
                            withContext(Dispatchers.Default) {
                                // The overlay uses the target background color, not the animated
                                // one, so the blurred layer matches the color the backdrop ends
                                // on.
                                BlurEffect(
                                    radius = 25f,
                                    downsample = 16f,
                                    overlayColor = state.background.toArgb(),
                                ).blur(
                                    it,
                                    size = Size2(
                                        with(density) {
                                            // Dp is converted to pixels and truncated: a 360.dp
                                            // width at density 2.75 gives 990f, then 990.
                                            maxWidth.toPx()
                                        }
                                            .toInt()
                                            .px,
                                        with(density) {
                                            maxHeight.toPx()
                                        }
                                            .toInt()
                                            .px
                                    )
                                )
                            }
                        }
                    }
                // Same steps as the left side with the right drawable and rightTint; if
                // getDrawable returns null, the safe call yields null and this state is set to
                // null.
                rightBitmapState.value = ResourcesCompat
                    .getDrawable(
                        res,
                        R.drawable.img_share_ig_right,
                        null,
                    )?.run {
                        setTint(state.rightTint.toArgb())
                        toBitmap()?.let {
                            withContext(Dispatchers.Default) {
                                BlurEffect(
                                    radius = 25f,
                                    downsample = 16f,
                                    overlayColor = state.background.toArgb(),
                                ).blur(
                                    it,
                                    size = Size2(
                                        with(density) {
                                            maxWidth.toPx()
                                        }
                                            .toInt()
                                            .px,
                                        with(density) {
                                            maxHeight.toPx()
                                        }
                                            .toInt()
                                            .px
                                    )
                                )
                            }
                        }
                    }
            }
        }
        // Drawn first, so the left image added next sits on top where they overlap; crossfade is
        // off so a new bitmap replaces the old one at once.
        AsyncImage(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.CenterEnd),
            model = rightBitmapState.value,
            contentDescription = "",
            builder = {
                crossfade(false)
            },
            contentScale = ContentScale.Fit
        )
        // Until the effect assigns a bitmap the model is null and this layer shows no image.
        AsyncImage(
            modifier = Modifier
                .fillMaxSize()
                .align(Alignment.CenterStart),
            model = leftBitmapState.value,
            contentDescription = "",
            builder = {
                crossfade(false)
            },
            contentScale = ContentScale.Fit
        )
    }
}
