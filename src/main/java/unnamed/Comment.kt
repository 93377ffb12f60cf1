/*
 * Comment is another name for ContentItem; the two are interchangeable.
 */
package unnamed

typealias Comment = ContentItem
