/*
 * Holds native ad cells keyed by id, and releases their holders when the lifecycle is destroyed or
 * when trim finds more than maxSize cells, removing the earliest loadTime first. Adding a cell
 * whose id is already present replaces the earlier entry.
 */
package unnamed

import androidx.collection.ArrayMap
import androidx.lifecycle.Lifecycle
import pdb.app.base.toast.AppToast
import pdb.app.base.toast.showWarningMessage

class NativeAdCache(
    lifecycle: Lifecycle,
    private val maxSize: Int = 8
) : NativeAdRecycler() {
    private val cells = ArrayMap<Any, AdNativeCell>()

    init {
        // On destroy, every cached holder is released and then the map is emptied.
        lifecycle.doOnDestroy {
            cells.forEach { it.value.holder.release() }
            cells.clear()
        }
    }

    override fun add(adNativeCell: AdNativeCell) {
        cells[adNativeCell.id] = adNativeCell
    }

    // Releases the oldest cells until no more than maxSize remain.
    override fun trim() {
        if (cells.size > maxSize) {
            // This copy is sorted, so removing entries from cells does not disturb it.
            val list = cells.values.toMutableList()
            list.sortWith(AdCellComparator)
            // With 11 cells and maxSize 8, the first 3 entries in the sorted list are removed.
            val removeCount = cells.size - maxSize
            repeat(removeCount) { index ->
                val cell = cells.remove(list[index].id)
                cell?.holder?.release()
            }
            AppLogger.log("PDBAD") { "tryRecycled Ad $removeCount" }
            if (AppEnv.isDebug()) {
                AppToast.showWarningMessage("tryRecycled Ad $removeCount")
            }
        }
    }

    private object AdCellComparator : Comparator<AdNativeCell> {
        override fun compare(first: AdNativeCell, second: AdNativeCell): Int {
            return compareValues(first.loadTime, second.loadTime)
        }
    }

}
