/*
 * Renders one page of a four-page horizontal pager by picking a feed flow from the shared view
 * model by page index and handing it to FeedPager. Every page also reads the compose's loadingFlag
 * LiveData, so a flag raised elsewhere reaches whichever page is shown as scrollToTop.
 */
package pdb.app.community

import unnamed.FeedPager
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.pager.PagerScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier

@OptIn(ExperimentalFoundationApi::class)
internal class HorizontalPagerContent(
    private val compose: HomeCommunityTabCompose,
    private val prompts: Array<String>
) {
    @Composable
    operator fun invoke(pagerScope: PagerScope, page: Int) {
        // Pages 0 to 3 map to feedFlow, userFlow, regionFlow and communityFlow in that order. Any
        // other index emits nothing, so the pager's page count must not exceed four.
        when (page) {
            // scrollToTop is true only while the observed flag value is exactly true. A null value
            // before the first emission counts as false.
            0 -> FeedPager(
                modifier = Modifier.fillMaxSize(),
                feedLoader = compose.viewModel.feedFlow,
                feedEmptyCommentPrompt = prompts,
                viewModel = compose.viewModel,
                scrollToTop = compose.loadingFlag.observeAsState().value == true,
                notifyIsScrolling = {},
                canScrollUp = {}
            )
            1 -> FeedPager(
                modifier = Modifier.fillMaxSize(),
                feedLoader = compose.viewModel.userFlow,
                feedEmptyCommentPrompt = prompts,
                viewModel = compose.viewModel,
                scrollToTop = compose.loadingFlag.observeAsState().value == true,
                notifyIsScrolling = {},
                canScrollUp = {}
            )
            2 -> FeedPager(
                modifier = Modifier.fillMaxSize(),
                feedLoader = compose.viewModel.regionFlow,
                feedEmptyCommentPrompt = prompts,
                viewModel = compose.viewModel,
                scrollToTop = compose.loadingFlag.observeAsState().value == true,
                notifyIsScrolling = {},
                canScrollUp = {}
            )
            3 -> FeedPager(
                modifier = Modifier.fillMaxSize(),
                feedLoader = compose.viewModel.communityFlow,
                feedEmptyCommentPrompt = prompts,
                viewModel = compose.viewModel,
                scrollToTop = compose.loadingFlag.observeAsState().value == true,
                notifyIsScrolling = {},
                canScrollUp = {}
            )
        }
    }
}
