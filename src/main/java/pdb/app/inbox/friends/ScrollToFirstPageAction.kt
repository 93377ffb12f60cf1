/*
 * Launches a coroutine in the given scope that jumps the pager to page 0 without animation, so
 * invocation returns immediately.
 */
package pdb.app.inbox.friends

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ScrollToFirstPageAction(
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
) : () -> Unit {

    override fun invoke() {
        scope.launch {
            pagerState.scrollToPage(0)
        }
    }
}
