/*
 * Reshapes each emitted interest list before passing it downstream. It keeps at most 15 items and
 * cuts each item's images down to one. It then reorders the items by dealing them into groups of
 * about five.
 */
package pdb.app.user

import kotlin.math.ceil
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.Interest

class ProfileBatchCollector(private val collector: FlowCollector<List<Interest>>) : FlowCollector<List<Interest>> {

    override suspend fun emit(value: List<Interest>) {
        val interests = value.asSequence().take(15)
            .map {
                // Prefers the first image flagged isImage, otherwise the last image; if images is
                // null or empty, the interest passes through untouched.
                val image = it.images?.firstOrNull { text -> text.isImage } ?: it.images?.lastOrNull()
                Interest(
                    id = it.id,
                    name = it.name,
                    isHot = it.isHot,
                    images = listOf(image ?: return@map it)
                )
            }

        // Example: 12 items give ceil(12/5) = 3 groups, so group 0 gets items 0,3,6,9, group 1
        // gets 1,4,7,10 and group 2 gets 2,5,8,11; an empty list gives zero groups and emits an
        // empty list.
        val groupCount = ceil(interests.count() / 5f).toInt()
        val groups = Array(groupCount) { arrayListOf<Interest>() }
        // Deal the items round-robin into the groups, then flatten them back in group order.
        val iterator = interests.iterator()
        while (iterator.hasNext()) {
            groups.forEach {
                if (!iterator.hasNext()) {
                    return@forEach
                }
                it.add(iterator.next())
            }
        }
        val result = groups.fold(arrayListOf<Interest>()) { list, groupItem -> list.apply { addAll(groupItem) } }
        collector.emit(result)
    }

}
