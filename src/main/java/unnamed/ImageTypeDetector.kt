package unnamed

import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import java.io.InputStream

/**
 * Reads the image type from the first bytes of a stream (JPEG, PNG, GIF, WebP ...).
 */
class ImageTypeDetector {
    fun detect(input: InputStream): ImageType =
        runCatching { DefaultImageHeaderParser().getType(input) }.getOrDefault(ImageType.UNKNOWN)
}
