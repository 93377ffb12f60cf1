/*
 * Builds a Glide cache key from a CacheType plus an integer variant, and equality, hash and disk
 * digest all depend on these two fields alone.
 */
package unnamed

import com.bumptech.glide.load.Key
import java.security.MessageDigest

/**
 * 提供给Glide使用的缓存版本Key。在[CacheType]的基础上引入类型与版本的概念
 */
class GlideCacheTypeKey(internal val cacheType: CacheType, internal val variant: Int = 0) : Key {

  companion object {
    /**
     * All four shared keys use variant 0.
     */
    val defaultKey = GlideCacheTypeKey(CacheType.Default)

    val postImageKey = GlideCacheTypeKey(CacheType.PostImage)

    val tempKey = GlideCacheTypeKey(CacheType.Temp)

    val storyKey = GlideCacheTypeKey(CacheType.Story)
  }

  override fun updateDiskCacheKey(messageDigest: MessageDigest) {
    // The digest is fed the UTF-8 bytes of toString, so any change to its text format changes
    // every disk cache key.
    messageDigest.update(toString().toByteArray(Charsets.UTF_8))
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as GlideCacheTypeKey

    if (cacheType != other.cacheType) return false
    if (variant != other.variant) return false

    return true
  }

  override fun hashCode(): Int {
    var result = cacheType.hashCode()
    result = 31 * result + variant
    return result
  }

  override fun toString(): String {
    return "GlideCacheTypeKey($cacheType,$variant)"
  }
}
