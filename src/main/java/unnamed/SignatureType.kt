/*
 * Names CacheType as what SignatureKeys.forType turns into a request signature.
 */
package unnamed

typealias SignatureType = CacheType
