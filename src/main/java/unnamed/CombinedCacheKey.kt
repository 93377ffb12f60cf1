package unnamed

import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * The key Glide files original (source) data under: the source key plus the request signature.
 * Its digest matches Glide's own data-cache key, so a cached download can be found by file.
 */
class CombinedCacheKey(private val sourceKey: Key, private val signature: Key) : Key {

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        sourceKey.updateDiskCacheKey(messageDigest)
        signature.updateDiskCacheKey(messageDigest)
    }

    override fun equals(other: Any?): Boolean =
        other is CombinedCacheKey && sourceKey == other.sourceKey && signature == other.signature

    override fun hashCode(): Int = 31 * sourceKey.hashCode() + signature.hashCode()

    override fun toString(): String = "CombinedCacheKey{sourceKey=$sourceKey, signature=$signature}"
}
