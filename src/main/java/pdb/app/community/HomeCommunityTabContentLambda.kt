/*
 * Draws the community tab's header, which folds away on scroll, above its paged content. A top
 * column holds an optional CMS banner and a horizontal row of posts, and its measured height
 * becomes bannerHeight. scrollOffset, ranging from 0 to bannerHeight, slides that column upward
 * and places the tab row and pager directly beneath it. Vertical drags inside the tab column pass
 * first through a nested scroll connection that moves scrollOffset, so the header collapses before
 * the pages scroll. Tabs and pager share pagerState, and taps are forwarded to compose's view
 * model, its screen protocol and CmsManager.
 */
package pdb.app.community

import android.content.Context
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.TabRowDefaults.tabIndicatorOffset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import pdb.app.base.R
import pdb.app.compose.ListLoad
import pdb.app.repo.community.CommunityPost
import coil.compose.AsyncImage
import unnamed.CmsManager
import unnamed.onTap
import unnamed.pxToDp

//内容区域
@OptIn(ExperimentalFoundationApi::class)
class HomeCommunityTabContentLambda(
    private val compose: HomeCommunityTabCompose,
    private val pagerState: PagerState,
    private val tabs: List<String>,
    private val coroutineScope: CoroutineScope,
    private val context: Context,
) {

    /**
     * Must run inside a BoxWithConstraints; both columns are placed by y offsets in pixels
     * converted to dp, not by stacking, so their positions depend only on scrollOffset and
     * bannerHeight.
     */
    @Composable
    operator fun invoke(
        boxScope: BoxWithConstraintsScope
    ) {
        val maxHeight = boxScope.maxHeight
        val densityCompose = LocalDensity.current
        // Starts at 110dp converted to pixels as a first guess; the onSizeChanged callback below
        // replaces it with the real height of the whole top column, banner plus post row.
        var bannerHeight by remember {
            mutableIntStateOf(with(densityCompose) { 110.dp.roundToPx() })
        }

        // Keyed on bannerHeight, so each new measured height recreates the state at its full value
        // and re-expands the header, for example after the banner is closed or its image changes
        // size.
        var scrollOffset by remember(bannerHeight) {
            mutableIntStateOf(bannerHeight)
        }

        remember(maxHeight, bannerHeight) {
            boxScope.maxHeight - with(densityCompose) { bannerHeight.toDp() }
        }

        // --- 横幅视图 ---
        Column(
            modifier = Modifier
                .offset(
                    y = pxToDp(scrollOffset - bannerHeight),
                )
                .background(colorResource(id = R.color.content_bg))
                .onSizeChanged(
                    onSizeChanged = remember<(IntSize) -> Unit> {
                        { size -> bannerHeight = size.height }
                    },
                ),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Read again on every recomposition; a null result or an inactive banner hides the
            // whole banner block, and only the post row remains in the column.
            val cm = CmsManager.instance.bannerState.collectAsState().value.result

            if (cm != null && cm.isActive) {
                Spacer(Modifier.height(0.5.dp))
                Box(
                    Modifier
                        .padding(horizontal = 16.dp)
                        .fillMaxWidth()
                        .defaultMinSize(minHeight = 57.dp)
                        .onTap {
                            // Tapping anywhere on the banner box, apart from the close icon, sends
                            // BannerClick to the dashboard view model.
                            compose.dashBoardViewModel.onEvent(
                                BannerClick
                            )
                        },

                    contentAlignment = Alignment.TopStart
                ) {
                    // A null picURL shows the fallback drawable and a failed load shows the error
                    // drawable, so the box always has a background; Crop fills the rounded 8dp
                    // clip.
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
                    Column(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(horizontal = 24.dp, vertical = 10.dp),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Title and content are each optional, so a banner can show one line, two
                        // lines or only its image.
                        cm.title?.let {
                            Text(
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                                text = it,
                                style = TextStyle(
                                    fontSize = 16.sp,
                                    lineHeight = 20.8.sp,
                                    fontWeight = FontWeight(500),
                                    color = Color(0xE5FFFFFF),
                                    textAlign = TextAlign.Center,
                                    letterSpacing = 0.64.sp
                                ),
                            )
                        }

                        cm.content?.let {
                            Text(
                                modifier = Modifier.align(Alignment.CenterHorizontally),
                                text = it,
                                style = TextStyle(
                                    fontSize = 12.sp,
                                    lineHeight = 15.6.sp,
                                    fontWeight = FontWeight(400),
                                    color = Color(0x66FFFFFF),
                                    textAlign = TextAlign.Center,
                                    letterSpacing = 0.48.sp
                                ),
                            )
                        }
                    }

                    // The close icon appears only for banners marked canClose; the 0.1 alpha tint
                    // makes it faint over the image.
                    if (cm.canClose) Image(
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .size(20.dp)
                            .onTap {
                                // Hands this exact banner object back to CmsManager, which owns
                                // the banner state read above.
                                CmsManager.instance.closeBanner(cm)
                            },
                        colorFilter = ColorFilter.tint(Color.White.copy(alpha = 0.1F)),
                        painter = painterResource(R.drawable.ic_close_24),
                        contentDescription = ""
                    )
                }
            }

            // --- 帖子区 ---
            Box(Modifier, contentAlignment = Alignment.TopStart) {
                Spacer(Modifier.height(16.dp))
                // Collected here so that a new post list from the view model recomposes the row.
                val postsState = compose.dashBoardViewModel.onPOST().collectAsState()

                val list = rememberLazyListState()
                LazyRow(
                    state = list,
                    modifier = Modifier.fillMaxWidth().padding(vertical = 16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Each callback captures its own post: comments open a CommentScreen for it,
                    // likes call invokeForTopic with true for its topic, and shares pass its topic
                    // to the share tool.
                    items(postsState.value.data) { post ->
                        PostView(post = post,
                            onComment = {
                                compose.homeDashBoardScreenProtocol.currentLaunch(CommentScreen(post))
                            },
                            onLike = {
                                compose.dashBoardViewModel.topicUtil.invokeForTopic(
                                    true,
                                    post.topic
                                )
                            },
                            onShare = { shareContent ->
                                compose.dashBoardViewModel.shareTool.invoke(
                                    compose.dashBoardViewModel.scope,
                                    BackGradientDrawable(
                                        post.topic.color?.get(0) ?: "#000000",
                                        post.topic.color?.get(1) ?: "#333333"
                                    ),
                                    compose.dashBoardViewModel.topicUtil,
                                    post.topic,
                                    shareContent
                                )
                            })
                    }
                }

                // Gets the same list state as the LazyRow together with a callback that sends
                // Reload to the view model.
                ListLoad(
                    list,
                    loadNext = {
                        //发送事件
                        compose.dashBoardViewModel.onEvent(
                            Reload
                        )
                    }
                )

                Spacer(Modifier.height(16.dp))
            }
        }

        //左右标签
        Column(
            modifier = Modifier
                .offset(
                    y = pxToDp(scrollOffset),
                )
                .nestedScroll(
                    remember(bannerHeight, scrollOffset) {
                        // collapses the banner before the content scrolls
                        object : NestedScrollConnection {
                            /**
                             * Runs before the pager's children see the drag. Example with
                             * bannerHeight 300 and scrollOffset 300: a drag of -120 gives
                             * newOffset 180, consumes -120 and leaves nothing for the child. With
                             * scrollOffset 50 the same drag gives newOffset 0, consumes only -50,
                             * and the remaining -70 scrolls the content.
                             */
                            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                                // The clamp keeps the tab row between the top of the box (header
                                // hidden) and just below the full header (header shown);
                                // available.y is truncated to whole pixels.
                                val newOffset = (scrollOffset + available.y.toInt()).coerceIn(0, bannerHeight)
                                val consumed = newOffset - scrollOffset
                                scrollOffset = newOffset
                                // Only the vertical part is ever consumed, so horizontal pager
                                // swipes pass through untouched.
                                return Offset(0f, consumed.toFloat())
                            }
                        }
                    }
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Selection and indicator both follow pagerState.currentPage, so a swipe in the pager
            // also moves the highlighted tab.
            ScrollableTabRow(
                selectedTabIndex = pagerState.currentPage,
                modifier = Modifier
                    .background(colorResource(id = R.color.content_bg))
                    .align(Alignment.Start),
                containerColor = Color.Transparent,
                edgePadding = 0.dp,
                indicator = { tabPositions ->
                    TabRowDefaults.Indicator(
                        Modifier.tabIndicatorOffset(tabPositions[pagerState.currentPage])
                    )
                },
                divider = {},
            ) {
                // Tab index i maps to pager page i, so tabs is expected to be in the same order as
                // the pages.
                tabs.forEachIndexed { index, title ->
                    Tab(
                        selected = pagerState.currentPage == index,
                        onClick = {
                            coroutineScope.launch { pagerState.animateScrollToPage(index) }
                        },
                        text = { Text(text = title) }
                    )
                }
            }
            // Remembered without keys, so the names are loaded once from context and reused for
            // every page while this composable stays in the composition.
            val pageNames = remember {
                CommunityPost.emptyPromptHelper.names(context)
            }
            // Each page's content is drawn by compose.PageContent for its index, with the shared
            // page names.
            HorizontalPager(state = pagerState) { page ->
                compose.PageContent(page, pageNames)
            }
        }
    }
}
