package unnamed

import com.bumptech.glide.load.ImageHeaderParser

/** The file extension (with its dot) an image of this type is saved under; "" when unknown. */
fun ImageHeaderParser.ImageType.toFileExtension(): String = ImageTypes.getFileExtension(this)
