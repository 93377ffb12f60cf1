package unnamed

import com.bumptech.glide.RequestBuilder

/** Stores this request's result in the image disk cache of [type] (its key is the request's signature). */
fun <T> RequestBuilder<T>.cacheType(type: CacheType): RequestBuilder<T> = signature(GlideCacheTypeKey(type))
