/*
 * Stacks the community screen in one column: an optional CMS banner from
 * CmsManager.bannerStateFlow, a scrollable tab row, then a horizontal pager that fills the rest.
 * The tab row's selection follows pagerState.currentPage. The tab contents (TabRowContent) and the
 * page contents (HorizontalPagerContent) are built with remember and invoked inside the row and
 * the pager. Because collectAsState reads the banner flow, each new emission recomposes the banner
 * part.
 */
package pdb.app.community

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import unnamed.CmsManager
import unnamed.onTap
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
    // remember has no key here, so the prompts are computed once per composition; a new context
    // does not rebuild them.
    val prompts = remember { CommunityPost.emptyPromptHelper.getEmptyCommentPrompts(context) }
    // Rebuilt only when the fragment changes, and every page gets the same prompts.
    val pages = remember(fragment) { HorizontalPagerContent(fragment, prompts) }
    // Keyed on all four inputs, so a changed tab list, pager state, scope or fragment builds a new
    // row content.
    val row = remember(tabs, pagerState, scope, fragment) { TabRowContent(tabs, pagerState, scope, fragment) }
    Column(Modifier.fillMaxSize()) {
        // The CMS banner over the tabs; a null or inactive result shows none.
        val cm = CmsManager.bannerStateFlow.collectAsState().value.result
        if (cm != null && cm.isActive) {
            // The whole banner box is tappable through BannerClickAction. The image and the texts
            // are drawn inside it with a 57 dp minimum height.
            Box(
                Modifier
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .fillMaxWidth()
                    .defaultMinSize(minHeight = 57.dp)
                    .onTap(BannerClickAction(fragment)),
                contentAlignment = Alignment.TopStart
            ) {
                // A null picURL shows the fallback painter and a failed load shows the error
                // painter; both are the bundled default banner, so the box has the same background
                // either way.
                AsyncImage(
                    model = cm.backgroundImage?.picURL,
                    contentDescription = "",
                    modifier = Modifier
                        .defaultMinSize(minHeight = 57.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    error = painterResource(R.drawable.bg_default_banner_svg),
                    fallback = painterResource(R.drawable.bg_default_banner_svg),
                    contentScale = ContentScale.Crop
                )
                // Centered over the image with its own padding, and each text centers itself in
                // it.
                Column(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .padding(horizontal = 24.dp, vertical = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The title is larger and heavier than the content text below it, and the two
                    // use different alpha.
                    Text(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        text = cm.title,
                        style = TextStyle(fontSize = 16.sp, lineHeight = 20.8.sp, fontWeight = FontWeight(500),
                            color = Color(0xE5FFFFFF), textAlign = TextAlign.Center, letterSpacing = 0.64.sp),
                    )
                    // The content line uses the same centering as the title, at 12 sp and weight
                    // 400.
                    Text(
                        modifier = Modifier.align(Alignment.CenterHorizontally),
                        text = cm.content,
                        style = TextStyle(fontSize = 12.sp, lineHeight = 15.6.sp, fontWeight = FontWeight(400),
                            color = Color(0x66FFFFFF), textAlign = TextAlign.Center, letterSpacing = 0.48.sp),
                    )
                }
                // The close icon is shown only when the banner allows closing.
                if (cm.canClose) Image(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .size(20.dp)
                        .onTap(GlobalBannerAction(cm)),
                    colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.1F)),
                    painter = painterResource(R.drawable.ic_close_24),
                    contentDescription = ""
                )
            }
        }
        // The selected tab follows pagerState.currentPage, so the indicator moves when the pager
        // changes page.
        ScrollableTabRow(
            selectedTabIndex = pagerState.currentPage,
            modifier = Modifier.fillMaxWidth(),
            containerColor = colorResource(R.color.content_bg),
            edgePadding = 12.dp,
        ) {
            // row() draws the tabs; it was given pagerState and scope when it was remembered.
            row()
        }
        // The page count comes from pagerState, and each page index is handed to pages together
        // with the pager scope.
        HorizontalPager(state = pagerState, modifier = Modifier.fillMaxSize()) { page ->
            pages(this, page)
        }
    }
}
