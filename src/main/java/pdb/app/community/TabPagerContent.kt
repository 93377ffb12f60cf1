package pdb.app.community

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import pdb.app.base.R
import pdb.app.repo.community.CommunityPost

/**
 * The tab row and the pages of the community screen (HomeCommunityTabCompose): one tab per entry
 * of [tabs], each showing the feed of the same page index (HorizontalPagerContent).
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun TabPagerContent(
    fragment: HomeCommunityTabCompose,
    pagerState: PagerState,
    tabs: List<String>,
    scope: CoroutineScope,
    context: Context,
) {
    val prompts = remember { CommunityPost.emptyPromptHelper.getEmptyCommentPrompts(context) }
    val pages = remember(fragment) { HorizontalPagerContent(fragment, prompts) }
    val row = remember(tabs, pagerState, scope, fragment) { TabRowContent(tabs, pagerState, scope, fragment) }
    Column(Modifier.fillMaxSize()) {
        ScrollableTabRow(
            selectedTabIndex = pagerState.currentPage,
            modifier = Modifier.fillMaxWidth(),
            containerColor = colorResource(R.color.content_bg),
            edgePadding = 12.dp,
        ) {
            row()
        }
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            pages(this, page)
        }
    }
}
