package unnamed

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.OpenableColumns
import com.bumptech.glide.load.ImageHeaderParser.ImageType
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Matching is by case-insensitive suffix: "a.JPG" gives JPEG, a bare "jpg" gives UNKNOWN.
 */
fun String.getImageTypeFromExtension(): ImageType {
    return when {
        endsWith(".jpg", ignoreCase = true) -> {
            ImageType.JPEG
        }

        endsWith(".jpeg", ignoreCase = true) -> {
            ImageType.JPEG
        }

        endsWith(".png", ignoreCase = true) -> {
            ImageType.PNG
        }

        endsWith(".gif", ignoreCase = true) -> {
            ImageType.GIF
        }

        endsWith(".webp", ignoreCase = true) -> {
            ImageType.WEBP
        }

        else -> {
            ImageType.UNKNOWN
        }
    }
}

/**
 * Returns null only when this uri cannot be opened and originalUri is null. The display-name
 * lookup uses originalUri, not this uri.
 */
suspend fun Uri.getImageType(context: Context, originalUri: Uri?): ImageType? {
    return withContext(Dispatchers.IO) {
        var imageType: ImageType? = null
        val contentResolver = context.contentResolver
        // First try the image header bytes
        contentResolver.openInputStream(this@getImageType)?.use { stream ->
            imageType = DefaultImageHeaderParser().getType(stream)
        }
        // Fall back to the display name of the original uri
        if (originalUri != null && (imageType == null || imageType == ImageType.UNKNOWN)) {
            contentResolver.query(originalUri, null, null, null, null)
                ?.use { cursor ->
                    val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                    cursor.moveToFirst()
                    val name = cursor.getString(nameIndex)
                    imageType = when {
                        name.endsWith(".jpg", true) -> ImageType.JPEG
                        name.endsWith(".jpeg", true) -> ImageType.JPEG
                        name.endsWith(".png", true) -> ImageType.PNG
                        name.endsWith(".gif", true) -> ImageType.GIF
                        name.endsWith(".webp", true) -> ImageType.WEBP
                        else -> ImageType.UNKNOWN
                    }
                }
        }
        // Last resort: let BitmapFactory report the mime type
        if (originalUri != null && (imageType == null || imageType == ImageType.UNKNOWN)) {
            // A fresh stream is opened because the header parser has already consumed the first
            // one. This step still requires originalUri, though it reads this uri.
            contentResolver.openInputStream(this@getImageType)?.use { stream ->
                val options = BitmapFactory.Options().apply {
                    // Only the header is read, so no pixels are allocated; outMimeType stays null
                    // when the stream cannot be decoded, which yields UNKNOWN.
                    inJustDecodeBounds = true
                }
                BitmapFactory.decodeStream(stream, null, options)
                imageType = when (options.outMimeType) {
                    "image/jpeg" -> ImageType.JPEG
                    "image/webp" -> ImageType.WEBP
                    "image/gif" -> ImageType.GIF
                    "image/png" -> ImageType.PNG
                    else -> ImageType.UNKNOWN
                }
            }
        }
        imageType
    }
}

/**
 * Unmapped types give an empty string, so an appended name ends up with no extension.
 */
fun ImageType.getFileExtension(): String {
    return when (this) {
        ImageType.GIF -> ".gif"
        // JPEG always maps to ".jpeg", never ".jpg"; both suffixes parse back to JPEG.
        ImageType.JPEG -> ".jpeg"
        ImageType.PNG, ImageType.PNG_A -> ".png"
        ImageType.WEBP, ImageType.WEBP_A -> ".webp"
        ImageType.ANIMATED_WEBP -> ".webp"
        else -> ""
    }
}

/**
 * Unmapped types give the literal "unknown", not a valid mime type.
 */
fun ImageType.getMimeType(): String {
    return when (this) {
        ImageType.GIF -> "image/gif"
        ImageType.JPEG -> "image/jpeg"
        ImageType.PNG, ImageType.PNG_A -> "image/png"
        ImageType.WEBP, ImageType.WEBP_A -> "image/webp"
        ImageType.ANIMATED_WEBP -> "image/webp"
        else -> "unknown"
    }
}
