/*
 * Each call starts a coroutine in the given scope that snaps the pager to index 1, its second
 * page, without animation.
 */
package pdb.app.inbox.friends

import androidx.compose.foundation.pager.PagerState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class ScrollToSecondPageAction(
    private val scope: CoroutineScope,
    private val pagerState: PagerState,
) : () -> Unit {
    override fun invoke() {
        scope.launch {
            pagerState.scrollToPage(1)
        }
    }
}
