/*
 * BaseResultItem is another name for ContentItemBase, not a separate type.
 */
package unnamed

typealias BaseResultItem = ContentItemBase
