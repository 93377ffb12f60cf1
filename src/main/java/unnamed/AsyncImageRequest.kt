package unnamed

import android.graphics.Bitmap
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import coil.request.ImageRequest
import coil.size.Size
import coil.transform.Transformation

/** An image loaded from [model], its request set up by [requestBuilder] (blur, crossfade, ...). */
@Composable
fun AsyncImage(
    model: Any?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    placeholder: Painter? = null,
    contentScale: ContentScale = ContentScale.Fit,
    requestBuilder: ImageRequest.Builder.() -> Unit = {},
) {
    val context = LocalContext.current
    val request = remember(model) { ImageRequest.Builder(context).data(model).apply(requestBuilder).build() }
    coil.compose.AsyncImage(
        model = request,
        contentDescription = contentDescription,
        modifier = modifier,
        placeholder = placeholder,
        contentScale = contentScale,
    )
}

/** Blurs the loaded image (as for hidden avatars); [block] may set up the request further. */
fun ImageRequest.Builder.applyBlur(block: ImageRequest.Builder.() -> Unit): ImageRequest.Builder =
    transformations(DownsampleBlur(8)).apply(block)

/** A cheap blur: the bitmap scaled down by [sampling] and back up with filtering. */
private class DownsampleBlur(private val sampling: Int) : Transformation {
    override val cacheKey: String = "downsampleBlur-$sampling"

    override suspend fun transform(input: Bitmap, size: Size): Bitmap {
        val small = Bitmap.createScaledBitmap(input, maxOf(1, input.width / sampling), maxOf(1, input.height / sampling), true)
        return Bitmap.createScaledBitmap(small, input.width, input.height, true)
    }
}
