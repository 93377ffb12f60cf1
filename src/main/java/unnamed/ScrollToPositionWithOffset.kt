package unnamed

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Scrolls so [position] sits [offset] pixels below the list's top (lists with a linear layout).
 */
fun RecyclerView.scrollToPositionWithOffset(position: Int, offset: Int = 0) {
    val manager = layoutManager as? LinearLayoutManager
    if (manager != null) manager.scrollToPositionWithOffset(position, offset) else scrollToPosition(position)
}
