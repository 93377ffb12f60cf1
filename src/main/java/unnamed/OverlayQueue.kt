package unnamed

import android.content.Context
import android.view.View

/**
 * Tips and guides waiting to be shown over the Connect feed, one at a time. [onShow] runs when one
 * is shown and [onEmpty] when the queue runs out; moving to another page clears the queue.
 */
class OverlayQueue(
    private val context: Context,
    private val onShow: () -> Unit,
    private val onEmpty: () -> Unit,
) {
    private val pending = ArrayDeque<View>()

    fun clear() {
        if (pending.isNotEmpty()) {
            pending.clear()
            onEmpty()
        }
    }
}
