/*
 * FolderItem is another name for CollectionFolder; both denote one type.
 */
package unnamed

typealias FolderItem = CollectionFolder
