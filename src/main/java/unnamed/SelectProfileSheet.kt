/*
 * Shows a scrollable profile picker in Jetpack Compose. A pinned header holds a drag handle, a
 * title, a search field and an embedded filter view. One row per profile follows, then a final row
 * showing the load state. The screen only reads SelectProfileState; searching, filtering, paging,
 * retry and selection all go out through callbacks, so the caller must feed new state back in. The
 * list state is shared with ListLoad, whose touch callbacks switch the doHideIme flag that
 * SearchInput receives.
 */
package unnamed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import pdb.app.base.R
import pdb.app.base.wigets.filter.MultiFiltersView
import pdb.app.compose.ListLoad
import pdb.app.repo.profile.ProfileItem
import pdb.app.wording.R as WordingR

/**
 * The two trailing callbacks are nullable: a null onFilterChanged is handed to the filter view as
 * is, and a null onRequestLoadByError makes retry do nothing.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
@Suppress("FunctionNaming")
fun SelectProfileScreen(
    state: SelectProfileState,
    onProfileClick: (ProfileItem) -> Unit,
    onRequestQuery: (String, Boolean) -> Unit,
    onRequestLoadMore: () -> Unit,
    onFilterChanged: OnFilterChanged? = null,
    onRequestLoadByError: (() -> Unit)? = null
) {
    val listState = rememberLazyListState()
    // Starts false, becomes false on each touch down and true on each touch up reported by
    // ListLoad, and is passed to SearchInput on every recomposition.
    var doHideIme by remember { mutableStateOf(false) }

    // A plain Int used as dp both for the top corner radius and for the horizontal padding of the
    // title and search field, so changing it moves all of them together.
    val cornerRadius = 16
    // The nested scroll interop connection lets this list take part in scrolling with an enclosing
    // View-based parent.
    LazyColumn(
        Modifier
            .navigationBarsPadding()
            .padding(top = 24.dp)
            .fillMaxSize()
            .background(
                colorResource(R.color.content_bg),
                RoundedCornerShape(topStart = cornerRadius.dp, topEnd = cornerRadius.dp),
            )
            .nestedScroll(rememberNestedScrollInteropConnection()),
        state = listState
    ) {
        // The header repeats the list's background and top corners so that, while pinned, it stays
        // opaque over rows scrolling beneath it.
        stickyHeader("header") {
            Column(
                modifier = Modifier.background(
                    colorResource(R.color.content_bg),
                    RoundedCornerShape(topStart = cornerRadius.dp, topEnd = cornerRadius.dp),
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                // A centred 32 by 4 dp bar in gray_01 at 10% alpha, with 2 dp rounded ends.
                Box(
                    Modifier
                        .padding(vertical = 6.dp)
                        .width(32.dp)
                        .height(4.dp)
                        .align(Alignment.CenterHorizontally)
                        .background(
                            color = colorResource(R.color.gray_01).copy(
                                alpha = 0.1f
                            ),
                            RoundedCornerShape(2.dp)
                        )
                )

                // Uses state.title when it is non-null, otherwise the wording resource.
                Text(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(horizontal = cornerRadius.dp, vertical = 8.dp),
                    text = state.title ?: stringResource(WordingR.string.chemistry_select_profile),
                    style = TextStyle(
                        color = colorResource(R.color.gray_01),
                        fontSize = 16.sp,
                        fontWeight = FontWeight(600),
                        letterSpacing = 0.48.sp,
                        lineHeight = 22.4.sp,
                    )
                )

                // 搜索输入框
                SearchInput(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = cornerRadius.dp),
                    stringResource(WordingR.string.search_profile_search_hint),
                    { text -> onRequestQuery(text, true) },
                    { query, z -> onRequestQuery(query, z) },
                    doHideIme
                )

                // 加载过滤器
                val cXt = LocalContext.current
                // Because remember has no keys, the view is built once and keeps the
                // onFilterChanged and colours it was given then, even if later recompositions pass
                // different values.
                val multiFilters = remember {
                    MultiFiltersView(cXt).apply {
                        setOnFilterChanged(onFilterChanged)
                        setItemColors(
                            getColorCompat(cXt, R.color.pbdgreen_01),
                            getColorCompat(cXt, R.color.bg_03)
                        )
                    }
                }
                // A Unit key means the effect runs when this branch first enters composition;
                // later changes to state.filters do not rerun it while the list stays non-empty.
                if (state.filters.isNotEmpty()) {
                    LaunchedEffect(Unit) {
                        multiFilters.selectFilters(state.filters)
                    }
                }

                // 切换
                AndroidView(
                    factory = { multiFilters },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp)
                )
            }
        }

        // Rows have no keys, so Compose tracks them by position; each click hands back the exact
        // ProfileItem drawn in that row.
        for (profile in state.profiles) {
            item {
                profileCell(
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            onProfileClick(profile)
                        },
                    profile
                )
            }
        }
        // This trailing row is always present, even with no profiles, so the load state and its
        // retry action are always visible at the end of the list.
        item {
            Box(
                Modifier.fillMaxWidth(),
                contentAlignment = Alignment.TopStart
            ) {
                loadState(
                    Modifier.align(Alignment.TopCenter), state.loadState,
                    PaddingValues(top = 24.dp), onRequestRetry = {
                        onRequestLoadByError?.invoke()
                    })
            }
        }
    }
    // Paging is tied to the same listState as the LazyColumn, with a buffer of 1; touch events
    // from it drive doHideIme, which is read above.
    listState.ListLoad(
        buffer = 1,
        onRequestLoadMore = onRequestLoadMore,
        onTouchDown = { doHideIme = false },
        onTouchUp = { doHideIme = true }
    )
}
