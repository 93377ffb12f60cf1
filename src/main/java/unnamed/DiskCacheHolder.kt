package unnamed

import com.bumptech.glide.load.engine.cache.DiskCache

/** One of the app's image disk caches, as the combined cache keeps it per [CacheType]. */
class DiskCacheHolder(val diskCache: DiskCache) : DiskCache by diskCache
