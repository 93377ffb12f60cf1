/*
 * Makes ImageLoader another name for GlideHolder; both name one type.
 */
package unnamed

typealias ImageLoader = GlideHolder
