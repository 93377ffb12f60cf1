/*
 * Embeds a classic Android view search header as a lazy list item. Its search, cancel and query
 * callbacks are wired to the tab and to the list's scroll state.
 */
package pdb.app.inbox.chats

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import kotlinx.coroutines.CoroutineScope

class SearchHeaderItem(private val context: Context, private val tab: HomeChatsV2Tab, private val scope: CoroutineScope, private val lazyListState: LazyListState) {

    @Composable
    operator fun LazyItemScope.invoke() {
        val context = context
        // Built once per item composition with no keys, so later changes to tab, scope or
        // lazyListState never reach the existing header.
        val state = remember {
            ChatsSearchHeader(context).apply {
                setup(
                    onSearch = SearchQueryListener(tab),
                    onCancel = SearchCancelAction(tab),
                    setQueryCallback = ScrollToRequestsClick(scope, lazyListState),
                )
            }
        }
        // AndroidView calls the factory once, when the view is first created.
        AndroidView(
            factory = SearchHeaderFactory(state),
            modifier = Modifier.fillMaxWidth(),
        )
    }
}
