package unnamed

import android.content.Context
import android.net.Uri
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser

/**
 * Image formats by content, file extension and MIME type.
 */
object ImageTypes {

    /** The format read from the image's first bytes, or null when it can't be read. */
    @JvmStatic
    fun getImageType(source: Any?, context: Context, uri: Uri): ImageType? = runCatching {
        context.contentResolver.openInputStream(uri)?.use { DefaultImageHeaderParser().getType(it) }
    }.getOrNull()

    /** The file extension with its dot (".jpg"); empty for unknown formats. */
    @JvmStatic
    fun getFileExtension(type: ImageType?): String = when (type) {
        ImageType.JPEG -> ".jpg"
        ImageType.PNG, ImageType.PNG_A -> ".png"
        ImageType.GIF -> ".gif"
        ImageType.WEBP, ImageType.WEBP_A, ImageType.ANIMATED_WEBP -> ".webp"
        ImageType.AVIF, ImageType.ANIMATED_AVIF -> ".avif"
        else -> ""
    }

    @JvmStatic
    fun extensionOf(type: ImageType?): String = getFileExtension(type)

    /** The format a file name's extension names; UNKNOWN for anything else. */
    @JvmStatic
    fun getImageTypeFromExtension(name: String): ImageType =
        when (name.substringAfterLast('.', "").lowercase()) {
            "jpg", "jpeg" -> ImageType.JPEG
            "png" -> ImageType.PNG
            "gif" -> ImageType.GIF
            "webp" -> ImageType.WEBP
            "avif" -> ImageType.AVIF
            else -> ImageType.UNKNOWN
        }

    @JvmStatic
    fun getMimeType(type: ImageType?): String = when (type) {
        ImageType.JPEG -> "image/jpeg"
        ImageType.PNG, ImageType.PNG_A -> "image/png"
        ImageType.GIF -> "image/gif"
        ImageType.WEBP, ImageType.WEBP_A, ImageType.ANIMATED_WEBP -> "image/webp"
        ImageType.AVIF, ImageType.ANIMATED_AVIF -> "image/avif"
        else -> "application/octet-stream"
    }
}
