package unnamed

import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

/**
 * Glide's disk cache split by [CacheType]: an entry whose key carries a cache type's
 * [GlideCacheTypeKey] signature lives in that type's cache, any other entry in [default].
 */
class MultiDiskCache(private val caches: Map<CacheType, DiskCacheHolder>, private val default: DiskCacheHolder) : DiskCache {

    private fun cacheFor(key: Key): DiskCache {
        val text = key.toString()
        return caches.entries.firstOrNull { text.contains("GlideCacheTypeKey(${it.key},") }?.value ?: default
    }

    override fun get(key: Key): File? = cacheFor(key).get(key)

    override fun put(key: Key, writer: DiskCache.Writer) = cacheFor(key).put(key, writer)

    override fun delete(key: Key) = cacheFor(key).delete(key)

    override fun clear() {
        caches.values.forEach { it.clear() }
        default.clear()
    }
}
