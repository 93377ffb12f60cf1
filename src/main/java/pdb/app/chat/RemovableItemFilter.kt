/*
 * A predicate that accepts only items that are RemovableItem instances.
 */
package pdb.app.chat

import unnamed.RemovableItem

object RemovableItemFilter : (Any) -> Boolean {
    override fun invoke(item: Any): Boolean {
        return item is RemovableItem
    }
}
