/*
 * Builds a Jetpack Compose screen that lists visitors under an optional header, with paging, a
 * reveal banner for non-pro users and a top bar. A Box stacks three layers in order: the
 * LazyColumn, the banner when shown, and the top bar, so each later layer draws over the earlier
 * ones. The list holds a top spacer, the header item, one cell per visitor, a load-status row and
 * a bottom spacer. ListLoad's scroll callbacks write a remembered boolean through the helpers
 * above, and that flag sets the banner's animated offset. User actions leave the screen through
 * the caller's callbacks, Track events or Router navigation.
 */
package unnamed


import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import pdb.app.base.R
import pdb.app.base.router.Router
import pdb.app.base.wigets.TabView
import pdb.app.billing.PremiumVisitor
import pdb.app.common.track.Track
import pdb.app.compose.ListLoad
import pdb.app.repo.user.PremiumBannerData
import pdb.app.repo.user.Visitor
import pdb.app.repo.user.VisitorHeader
import pdb.app.wording.R as WordingR

// Accessors for the scroll flag state
fun isScrolling(state: MutableState<Boolean>): Boolean = state.value

/**
 * Writes the scroll flag. Because the flag is a Compose MutableState, the write recomposes any
 * scope that read it, here the banner block through isScrolling.
 */
fun setScrolling(
    state: MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

/**
 * Passes straight to setScrolling with no other work; despite its name, the animatable parameter
 * is the boolean scroll flag, not an animation.
 */
fun updateScrolling(
    animatable: MutableState<Boolean>,
    value: Boolean,
) {
    setScrolling(animatable, value)
}

// Reads the animated offset of the reveal banner
fun getAnimatedOffset(animatable: State<Float>): Float = animatable.value

/**
 * Composes the visitor screen from caller-owned data and reports every action through callbacks. A
 * null header hides the whole header item, including the filter tabs and premium banner nested
 * inside it. filterTabIndex defaults to 1 and is pushed into the tab view on every recomposition.
 * loadState drives the status row below the cells. onRequestLoadMore serves both for paging and
 * for retrying after an error.
 */
@Composable
internal fun UserVisitorScreen(
    header: VisitorHeader?,
    filterTabIndex: Int = 1,
    visitors: List<Visitor>,
    isPro: Boolean = false,
    loadState: LoadState,
    premiumBannerData: PremiumBannerData?,
    onFilterTabClick: (String, Int) -> Unit,
    onRequestFinish: () -> Unit,
    onRequestLoadMore: () -> Unit,
    onVisitorClick: (Visitor) -> Unit,
) {
    // Children with no alignment of their own, such as the list and the top bar, sit at TopStart.
    // The reveal banner aligns itself to BottomCenter.
    Box(
        modifier = Modifier.background(colorResource(R.color.content_bg)),
        contentAlignment = Alignment.TopStart,
    ) {
        // Remembered so the scroll position survives recomposition. The same instance goes to both
        // the LazyColumn and ListLoad, so ListLoad gets the list's real scroll state.
        val listState = rememberLazyListState()
        LazyColumn(
            state = listState,
        ) {
            // Fixed keys give the spacer and header items a stable identity. The visitor items
            // further down have no key and are tracked by position.
            item(key = "space", content = ListSpacers.topSpacer())
            item(key = "header") {
                // When header is null this item composes nothing, which also drops the
                // most-visited row, the premium banner and the filter tabs nested below.
                header?.let {
                    Box(contentAlignment = Alignment.TopStart) {
                        // Drawn first in the Box so the Column paints over it. The -44dp offset
                        // lifts the image above the item's top edge.
                        Image(
                            painter = painterResource(R.drawable.bg_visitor_foot),
                            contentDescription = "bg",
                            modifier =
                                Modifier
                                    .align(Alignment.TopCenter)
                                    .offset(y = (-44).dp),
                            contentScale = ContentScale.FillWidth,
                        )
                        Column(
                            verticalArrangement = Arrangement.Top,
                            horizontalAlignment = Alignment.Start,
                        ) {
                            AsyncImage(
                                model = header.image.picURL,
                                contentDescription = "header",
                                modifier =
                                    Modifier
                                        .padding(top = 16.dp)
                                        .size(60.dp)
                                        .align(Alignment.CenterHorizontally),
                                contentScale = ContentScale.FillWidth,
                            )
                            Text(
                                text = it.title,
                                modifier =
                                    Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .padding(start = 48.dp, top = 10.dp, end = 48.dp),
                                style =
                                    TextStyle(
                                        fontSize = 20.sp,
                                        lineHeight = 28.sp,
                                        fontWeight = FontWeight(600),
                                        color = colorResource(R.color.gray_02),
                                        letterSpacing = 0.4.sp,
                                        textAlign = TextAlign.Center,
                                    ),
                            )
                            Text(
                                text = header.description,
                                modifier =
                                    Modifier
                                        .align(Alignment.CenterHorizontally)
                                        .padding(start = 48.dp, top = 8.dp, end = 48.dp, bottom = 32.dp),
                                letterSpacing = 0.42.sp,
                                textAlign = TextAlign.Center,
                                style =
                                    TextStyle(
                                        fontSize = 14.sp,
                                        lineHeight = 19.6.sp,
                                        fontWeight = FontWeight(400),
                                        color = colorResource(R.color.gray_02),
                                    ),
                            )
                            // Optional promo row for the most frequent visitor. Tapping anywhere
                            // on the row logs a premium show event tagged "reveal_visitor" and
                            // opens the premium route for PremiumVisitor's id, the same pair of
                            // steps the bottom reveal banner runs.
                            header.mostVisitUser?.let { u ->
                                Box(
                                    modifier = Modifier.fillMaxWidth().padding(16.dp),
                                    contentAlignment = Alignment.TopStart,
                                ) {
                                    Row(
                                        modifier =
                                            Modifier
                                                .background(
                                                    colorResource(R.color.pbdgreen_04).copy(alpha = 0.1f),
                                                    shape = RoundedCornerShape(16.dp),
                                                ).padding(16.dp)
                                                .clickable {
                                                    Track.instance.getPremiumShow("reveal_visitor")
                                                    Router.toPremium(PremiumVisitor().id)
                                                },
                                        horizontalArrangement = Arrangement.spacedBy(16.dp),
                                        verticalAlignment = Alignment.Top,
                                    ) {
                                        Box(Modifier.size(40.dp)) {
                                            // The avatar is blurred in two ways: by the blur
                                            // modifier at draw time and by the BlurTransformation
                                            // applied to the loaded image through requestBuilder.
                                            AsyncImage(
                                                model = u.user.coverUrl(),
                                                contentDescription = "cover",
                                                modifier =
                                                    Modifier
                                                        .fillMaxSize()
                                                        .clip(CircleShape)
                                                        .blur(40.dp),
                                                contentScale = ContentScale.Crop,
                                                requestBuilder = { transformations(BlurTransformation(10f, 6f)) },
                                            )
                                            // Online visitors get a green circular border plus a
                                            // badge in the bottom-end corner; offline visitors
                                            // show only the blurred avatar.
                                            if (u.user.isOnline()) {
                                                Box(
                                                    Modifier
                                                        .fillMaxSize()
                                                        .border(0.5.dp, colorResource(R.color.pbdgreen_04), CircleShape),
                                                )
                                                Badge(
                                                    Modifier.align(Alignment.BottomEnd),
                                                    1,
                                                    true,
                                                    color = colorResource(R.color.pbdgreen_04),
                                                )
                                            }
                                        }
                                        Text(
                                            modifier = Modifier.weight(1f).align(Alignment.CenterVertically),
                                            text = u.description,
                                            style =
                                                TextStyle(
                                                    fontSize = 14.sp,
                                                    lineHeight = 19.6.sp,
                                                    fontWeight = FontWeight(600),
                                                    color = colorResource(R.color.pbdgreen_04),
                                                    letterSpacing = 0.42.sp,
                                                ),
                                        )
                                        // The button routes only when revealJumpLink is non-null;
                                        // with a null link a tap does nothing.
                                        Button(
                                            onClick = { u.revealJumpLink?.let { Router.tryRoute(it) } },
                                            modifier = Modifier.defaultMinSize(minHeight = 28.dp).align(Alignment.CenterVertically),
                                            shape = CircleShape,
                                            colors =
                                                ButtonDefaults.buttonColors(
                                                    containerColor = colorResource(R.color.pbdgreen_04),
                                                ),
                                            contentPadding = PaddingValues(horizontal = 10.dp, vertical = 4.dp),
                                        ) {
                                            Text(
                                                text = u.reveal,
                                                style =
                                                    TextStyle(
                                                        fontSize = 12.sp,
                                                        lineHeight = 16.8.sp,
                                                        fontWeight = FontWeight(400),
                                                        color = colorResource(R.color.content_bg),
                                                        letterSpacing = 0.24.sp,
                                                    ),
                                            )
                                        }
                                    }
                                }
                            }
                            // Needs both a non-empty visitor list and banner data, so an empty
                            // list hides the banner even when data exists.
                            if (visitors.isNotEmpty() &&
                                premiumBannerData != null
                            ) {
                                PremiumBanner(
                                    premiumBannerData = premiumBannerData,
                                    type = PremiumBannerType.Visitor,
                                )
                            }
                            Box(
                                modifier = Modifier.fillMaxWidth().padding(top = 16.dp, end = 16.dp),
                                contentAlignment = Alignment.TopStart,
                            ) {
                                val context = LocalContext.current
                                // The TabView is created once and kept across recompositions by
                                // remember with no keys. Its colours, padding and tab labels are
                                // read from the Context only at creation. The listener maps the
                                // tapped label back to its position: index 0 sends "NEW", any
                                // other index sends "TOP". For example, tapping the second tab
                                // calls onFilterTabClick("TOP", 1), and a label not in the list
                                // gives ("TOP", -1).
                                val tabView =
                                    remember {
                                        TabView(context).apply {
                                            setBackgroundColor(context.getColorCompat(R.color.bg_03))
                                            setPadding(3.dpToPx, 2.dpToPx, 3.dpToPx, 2.dpToPx)
                                            setTabStyle(
                                                context.getColorCompat(R.color.gray_02),
                                                context.getColorCompat(R.color.gray_04),
                                                context.getColorCompat(R.color.content_bg),
                                            )
                                            val tabNames =
                                                listOf(
                                                    context.getString(WordingR.string.common_Date),
                                                    context.getString(WordingR.string.common_Visits),
                                                )
                                            setTabs(tabNames)
                                            onTabSelectedListener = { _, tabName ->
                                                val index = tabNames.indexOf(tabName)
                                                val searchType = if (index == 0) "NEW" else "TOP"
                                                onFilterTabClick(
                                                    searchType,
                                                    index,
                                                )
                                            }
                                        }
                                    }
                                // Runs on each recomposition of this item, so the view's selection
                                // follows filterTabIndex from the caller.
                                tabView.selectTabAt(filterTabIndex)
                                // The factory returns the remembered instance instead of building
                                // a new view, so this slot always hosts the view configured above.
                                AndroidView(
                                    factory = { tabView },
                                    modifier =
                                        Modifier
                                            .padding(horizontal = 0.dp, vertical = 7.dp)
                                            .align(Alignment.TopEnd),
                                )
                            }
                        }
                    }
                }
            }
            // Cells are looked up by position in visitors; each receives the isPro flag and the
            // visitor's own isDate value, and reports its visitor on click.
            items(visitors.size) {
                val visitor = visitors[it]
                VisitorItemCell(
                    visitor = visitor,
                    isPro = isPro,
                    isDate = visitor.isDate,
                    onClick = { onVisitorClick(visitor) },
                )
            }
            item {
                // Status row after the last cell. Its error action calls onRequestLoadMore, so a
                // failed page is retried through the same callback ListLoad uses for paging.
                PagingWidgets.loadState(
                    modifier = Modifier.fillMaxWidth(),
                    state = loadState,
                    onErrorClick = onRequestLoadMore,
                )
            }
            item(content = ListSpacers.bottomSpacer())
        }
        // Starts as false when the screen first composes, so the banner begins at offset 0 until
        // the first scroll event.
        val isScroll = remember { mutableStateOf(false) }
        // ListLoad receives the list state and load-more callback, plus two handlers that only
        // flip the scroll flag. The flag is read below in the Box scope, so each flip recomposes
        // the banner branch with a new animation target.
        ListLoad(
            listState = listState,
            onRequestLoadMore = onRequestLoadMore,
            onStopScroll = {
                setScrolling(isScroll, false)
            },
            onScroll = {
                setScrolling(isScroll, true)
            },
        )
        // The reveal banner appears only for non-pro users who have at least one visitor.
        if (!isPro &&
            visitors.isNotEmpty()
        ) {
            val contentBg = colorResource(R.color.content_bg)

            // While scrolling, the target is 140 with no delay. After scrolling stops, the target
            // is 0 with a 450 ms delay. Each change runs a 300 ms tween from the current value, so
            // the offset reaches 140 about 300 ms after a scroll starts. It returns to 0 about 750
            // ms after the scroll stops.
            val initialOffset = if (isScrolling(isScroll)) 140f else 0f
            val animateFloat =
                animateFloatAsState(
                    targetValue = initialOffset,
                    animationSpec =
                        tween(
                            durationMillis = 300,
                            delayMillis = if (isScrolling(isScroll)) 0 else 450,
                        ),
                    label = "FloatOffset",
                )
            // Gets the current animated offset, the content background colour and a click handler.
            // The handler logs the same "reveal_visitor" event and opens the same premium route as
            // the most-visited row.
            RevealBanner(
                Modifier.align(Alignment.BottomCenter),
                stringResource(WordingR.string.user_see_who_visited_you),
                getAnimatedOffset(animateFloat),
                contentBg,
            ) {
                Track.instance.getPremiumShow("reveal_visitor")
                Router.toPremium(PremiumVisitor().id)
            }
        }
        // Declared last in the Box so it draws above the list and the banner; its back button
        // calls onRequestFinish.
        AppTopBar(title = {}) {
            BackButton(onRequestFinish)
        }
    }
}
