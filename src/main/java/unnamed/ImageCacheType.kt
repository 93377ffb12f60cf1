/*
 * Makes ImageCacheType another name for CacheType; both name one type.
 */
package unnamed

typealias ImageCacheType = CacheType
