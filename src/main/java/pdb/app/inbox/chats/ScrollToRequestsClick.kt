package pdb.app.inbox.chats

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** A search starts: the chats list goes back to its top, where the search header is. */
class ScrollToRequestsClick(private val scope: CoroutineScope, private val listState: LazyListState) : () -> Unit {
    override fun invoke() {
        scope.launch { listState.scrollToItem(0) }
    }
}
