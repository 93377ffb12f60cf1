package unnamed

import com.bumptech.glide.load.Key

/** The image request signatures, one a cache type. */
object SignatureKeys {
    fun forType(type: SignatureType): Key = GlideCacheTypeKey(type)
}
