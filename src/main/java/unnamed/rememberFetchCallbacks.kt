package unnamed

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import coil.ImageLoader
import coil.imageLoader

/**
 * The image loader the onboarding intro pages preload their images with.
 */
@Composable
fun rememberFetchCallbacks(context: Context): ImageLoader = remember(context) { context.imageLoader }
