package unnamed

import pdb.app.repo.collections.CollectionInfo

/**
 * True when the collection holds more items than it can sort ([CollectionInfo.sortCapacityLimit]):
 * it then keeps only the saved order.
 */
val CollectionInfo.isSaved: Boolean
    get() = sortCapacityLimit()?.let { itemCount() > it } == true
