/*
 * Puts Coil's AsyncImage in a composable that hands every argument straight through, with no
 * placeholder, no error painter and ContentScale.Fit as the defaults.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import coil.compose.AsyncImage
import coil.compose.AsyncImagePainter

/** An image loaded from [model] (usually a url); [error] is drawn when it cannot be loaded. */
@Composable
fun RemoteImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    error: Painter? = null,
    placeholder: Painter? = null,
    onSuccess: ((AsyncImagePainter.State.Success) -> Unit)? = null,
    contentScale: ContentScale = ContentScale.Fit,
) {
    // Coil shows placeholder while loading and error on failure, and calls onSuccess once the
    // image has loaded.
    AsyncImage(
        model = model,
        contentDescription = contentDescription,
        modifier = modifier,
        error = error,
        placeholder = placeholder,
        onSuccess = onSuccess,
        contentScale = contentScale,
    )
}
