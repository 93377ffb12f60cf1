/*
 * DetailItem is another name for ContentItem; both denote one type.
 */
package unnamed

typealias DetailItem = ContentItem
