/*
 * Copies a RecyclerView's drag and idle states into a caller-supplied MutableStateFlow and leaves
 * the value unchanged while the list is settling. scrollingState must be assigned before the
 * listener receives a state change, or the access throws UninitializedPropertyAccessException.
 */
package pdb.app.base.wigets

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.flow.MutableStateFlow

class VerticalAnimScrollListener : RecyclerView.OnScrollListener() {
    lateinit var scrollingState: MutableStateFlow<Boolean>

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        when (newState) {
            RecyclerView.SCROLL_STATE_DRAGGING -> {
                scrollingState.value = true
            }
            RecyclerView.SCROLL_STATE_IDLE -> {
                scrollingState.value = false
            }
        }
    }
}
