package unnamed

import com.bumptech.glide.load.ImageHeaderParser

/** The file extension (with its dot) an image of this type is saved under; "" when unknown. */
fun ImageHeaderParser.ImageType.toFileExtension(): String = when (this) {
    ImageHeaderParser.ImageType.GIF -> ".gif"
    ImageHeaderParser.ImageType.JPEG -> ".jpg"
    ImageHeaderParser.ImageType.PNG, ImageHeaderParser.ImageType.PNG_A -> ".png"
    ImageHeaderParser.ImageType.WEBP, ImageHeaderParser.ImageType.WEBP_A, ImageHeaderParser.ImageType.ANIMATED_WEBP -> ".webp"
    else -> ""
}
