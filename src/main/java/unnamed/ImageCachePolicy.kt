package unnamed

import com.bumptech.glide.load.engine.DiskCacheStrategy

/**
 * How an image request uses Glide's disk cache. LONG_IMAGE keeps only the downloaded source, so a
 * very tall image cut by LongImageTransformation is not stored a second time at each cut size.
 */
enum class ImageCachePolicy(val strategy: DiskCacheStrategy) {
    DEFAULT(DiskCacheStrategy.AUTOMATIC),
    LONG_IMAGE(DiskCacheStrategy.DATA),
    NONE(DiskCacheStrategy.NONE),
}
