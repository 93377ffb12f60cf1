/*
 * Draws one Tab per name and marks the tab at the pager's current page as selected with heavier,
 * darker text. A click scrolls the pager within the given coroutine scope. A click on the already
 * selected tab also pulses the compose's loadingFlag, which HorizontalPagerContent reads as
 * scrollToTop.
 */
package pdb.app.community

import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import pdb.app.base.R

internal class TabRowContent(
    private val tabs: List<String>,
    private val pagerState: PagerState,
    private val scope: CoroutineScope,
    private val compose: HomeCommunityTabCompose
) {
    @Composable
    operator fun invoke() {
        tabs.forEachIndexed { index, tabName ->
            val isSelected = index == pagerState.currentPage
            Tab(
                selected = isSelected,
                onClick = {
                    scope.launch {
                        // This is read before scrollToPage changes currentPage, and at click time
                        // rather than from isSelected. For example, on page 2, tapping tab 2 gives
                        // true and tapping tab 1 gives false.
                        val wasCurrent = index == pagerState.currentPage
                        pagerState.scrollToPage(index)
                        // Tapping the already selected tab briefly raises the refresh flag
                        if (wasCurrent) {
                            compose.loadingFlag.value = true
                            // Holding the flag at true for 100 ms lets observers recompose with it
                            // before it resets to false.
                            delay(100)
                            compose.loadingFlag.value = false
                        }
                    }
                },
                text = {
                    Text(
                        text = tabName,
                        fontSize = 14.sp,
                        fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Normal,
                        color = if (isSelected) colorResource(R.color.gray_01) else colorResource(R.color.gray_04),
                        letterSpacing = 0.42.sp,
                        lineHeight = 19.6.sp
                    )
                },
                modifier = Modifier.wrapContentSize()
            )
        }
    }
}
