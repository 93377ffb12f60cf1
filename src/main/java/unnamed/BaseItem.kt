/*
 * BaseItem is another name for ContentItemBase, not a separate type.
 */
package unnamed

typealias BaseItem = ContentItemBase
