package unnamed

typealias DiskCacheWrapper = com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper
