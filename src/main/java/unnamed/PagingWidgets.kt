/*
 * Compose widgets that turn list loading status into on-screen feedback. loadState takes the app's
 * own LoadState value and shows a spinner, an error view with a click callback, an empty view or a
 * "no more" footer, all inside a fade in/out animation. pagingState instead reads the refresh
 * state of a LazyPagingItems source directly and shows the matching loading, error or empty view
 * centered in a padded full-width box. The two functions share only the Cp views and do not call
 * each other, so a caller uses whichever matches the data it holds.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.paging.LoadState as PagingLoadState
import androidx.paging.compose.LazyPagingItems
import pdb.app.base.R

/**
 * 分页组件
 */
object PagingWidgets {

    /**
     * Shows loading, error or empty feedback for a list, fading in and out. It is visible only for
     * LOADING, EMPTY and ERROR, and for NO_MORE when noMoreText is given.
     */
    @Composable
    fun loadState(
        modifier: Modifier = Modifier,
        state: LoadState,
        paddingValues: PaddingValues = PaddingValues(),
        noMoreText: String? = null,
        emptyView: @Composable (BoxScope.() -> Unit)? = null,
        listHeight: Int? = null,
        loadingColor: @Composable () -> Color = { colorResource(id = R.color.gray_02) },
        onErrorClick: (() -> Unit)? = null,
    ) = AnimatedVisibility(
        visible = state == LoadState.LOADING
                || state == LoadState.EMPTY
                || state == LoadState.ERROR
                || (state == LoadState.NO_MORE && noMoreText != null),
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut()
    ) {
        // listHeight is passed through DensityHelper.toDp and becomes the column's minimum height;
        // without listHeight the minimum is 1.dp.
        val minHeight = listHeight?.let { DensityHelper.toDp(it) } ?: 1.dp
        Column(
            modifier = Modifier
                .defaultMinSize(
                    minHeight = minHeight
                )
                .padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // This spacer and the one after the when block share weight 1f, so when listHeight is
            // set they split the leftover height equally and the feedback sits vertically
            // centered; e.g. a 300dp minimum with 100dp of content leaves 100dp above and 100dp
            // below.
            if (listHeight != null) {
                Spacer(modifier = Modifier.weight(1f))
            }
            // States outside LOADING, ERROR, EMPTY and NO_MORE fall to the else branch and draw
            // nothing in the column.
            when (state) {
                LoadState.LOADING -> CpLoadingView(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                        .padding(vertical = 16.dp),
                    color = loadingColor()
                )
                // When onErrorClick is null, clicking the error view does nothing.
                LoadState.ERROR -> CpErrorView(
                    modifier = Modifier
                        .align(Alignment.CenterHorizontally)
                ) { onErrorClick?.invoke() }
                LoadState.EMPTY -> {
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally),
                        contentAlignment = Alignment.TopStart
                    ) {
                        // A custom emptyView runs in the Box's scope with TopStart as the default
                        // alignment, while the built-in CpEmptyView is explicitly centered in the
                        // Box.
                        if (emptyView != null) {
                            emptyView()
                        } else {
                            CpEmptyView(
                                modifier = Modifier.align(Alignment.Center)
                            )
                        }
                    }
                }
                LoadState.NO_MORE -> {
                    // With NO_MORE and a null noMoreText the whole block is hidden by the
                    // visibility check, so this guard only skips the text in that case.
                    if (noMoreText != null) {
                        Text(
                            text = noMoreText,
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 48.dp, vertical = 48.dp),
                            color = colorResource(R.color.gray_04),
                            fontSize = 12.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
                else -> Unit
            }
            if (listHeight != null) {
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }

    @Composable
    fun pagingState(paging: LazyPagingItems<*>) {
        // Only the refresh state of the source is checked, so append and prepend progress never
        // changes what this shows.
        when (paging.loadState.source.refresh) {
            is PagingLoadState.Error -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Clicking the error view calls paging.retry() on the paging items.
                    CpErrorView(
                        modifier = Modifier.align(Alignment.Center),
                    ) { paging.retry() }
                }
            }
            is PagingLoadState.Loading -> {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    CpLoadingView(
                        modifier = Modifier.align(Alignment.Center),
                        color = colorResource(id = R.color.gray_02)
                    )
                }
            }
            is PagingLoadState.NotLoading -> {
                // A finished refresh with items draws nothing here; the empty view appears only
                // when itemCount is zero or below.
                if (paging.itemCount <= 0) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(24.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        CpEmptyView(
                            modifier = Modifier.align(Alignment.Center)
                        )
                    }
                }
            }
        }
    }

}
