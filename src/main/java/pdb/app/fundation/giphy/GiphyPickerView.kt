/*
 * Shows a Compose GIF picker inside a View, framed as a bottom sheet with a title, a search bar, a
 * load-state indicator and a two-column grid of thumbnails. The host writes a new GiphyPickerState
 * into giphyState, and because Content reads giphyState.value, each write recomposes the sheet
 * with the new items and load state. User actions leave through the nullable callbacks: search
 * text goes to onGiphyQueryChanged, thumbnail taps to onPickListener, error taps to onErrorClick,
 * and load-more requests from GridLoad to onRequestMore. The view does no fetching of its own.
 */
package pdb.app.fundation.giphy

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import pdb.app.base.R
import pdb.app.common.giphy.GiphyItem
import pdb.app.compose.GridLoad
import pdb.app.compose.WrapperComposeView
import pdb.app.wording.R as WordingR
import unnamed.BottomSheetDecor
import unnamed.GiphyPickerState
import unnamed.LoadState
import unnamed.PagingWidgets
import unnamed.SearchBar
import unnamed.launchCoroutine

class GiphyPickerView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, style: Int = 0) : WrapperComposeView(context, attributeSet, style) {

    /**
     * Each callback is optional, and while it is null the matching user action is silently
     * dropped.
     */
    var onPickListener:((GiphyItem) -> Unit)? = null
    var onGiphyQueryChanged:((String) -> Unit)? = null
    var onCancel:(() -> Unit)? = null
    var onErrorClick:(() -> Unit)? = null
    var onRequestMore:(() -> Unit)? = null

    /**
     * Replace the whole value instead of changing it in place, because only assigning .value tells
     * Compose that Content must redraw.
     */
    val giphyState = mutableStateOf(GiphyPickerState())

    @Composable
    override fun Content() {
        // Tied to this composition, so any pending scroll-to-top coroutine is cancelled when the
        // content leaves composition.
        val scope = rememberCoroutineScope()
        BottomSheetDecor(modifier = Modifier.fillMaxSize(), contentColor = colorResource(id = R.color.window_bg), bgColor = colorResource(id = R.color.content_bg)) {
            // Read once here so every child in this pass sees the same snapshot of items and load
            // state.
            val state = giphyState.value
            Text(text = stringResource(id = WordingR.string.giphy_picker_title),
                modifier = Modifier
                    .fillMaxWidth()
                    .background(color = colorResource(id = R.color.content_bg)),
                style = TextStyle(
                    color = colorResource(id = R.color.gray_01),
                    fontSize = 16.sp,
                    fontWeight = FontWeight(600),
                    letterSpacing = 0.48.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 22.4.sp)
            )

            SearchBar(modifier = Modifier
                .background(color = colorResource(id = R.color.content_bg))
                .padding(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 12.dp),
                hint = stringResource(id = WordingR.string.search_gifs),
                onTextChanged = {
                    onGiphyQueryChanged?.invoke(it)
                },
                onCancel = {
                    onCancel?.invoke()
                }
            )
            PagingWidgets.loadState(
                modifier = Modifier.align(Alignment.CenterHorizontally),
                state = state.loadState,
                paddingValues = PaddingValues(vertical = 32.dp),
                onErrorClick = {
                    onErrorClick?.invoke()
                }
            )
            // Shared with GridLoad below, so the load-more and scroll callbacks watch the same
            // grid that is being scrolled.
            val gridState = rememberLazyGridState()
            // Jump back to the first item when the results were reset
            if (state.loadState === LoadState.RESET) {
                scope.launchCoroutine {
                    gridState.scrollToItem(0)
                }
            }
            // The interop connection lets the grid take part in nested scrolling with View-based
            // parents that host this sheet.
            LazyVerticalGrid(columns = GridCells.Fixed(2), modifier = Modifier.nestedScroll(rememberNestedScrollInteropConnection()), state = gridState) {
                val items = state.giphyItems
                items(items) { item ->
                    BoxWithConstraints {
                        // BoxWithConstraints exposes the cell width as maxWidth, and using it for
                        // both sides makes each cell square. For example, a 360dp-wide grid gives
                        // two 180dp by 180dp tiles, and Crop fills the square without
                        // letterboxing. The same placeholder colour is shown while loading and
                        // after a failed load.
                        AsyncImage(
                            item.thumbUrl(true), "Giphy", modifier = Modifier
                                .clickable {
                                    onPickListener?.invoke(item)
                                }
                                .size(maxWidth, maxWidth), placeholder = ColorPainter(colorResource(id = R.color.common_placeholder_color)),
                            error = ColorPainter(colorResource(id = R.color.common_placeholder_color)),
                            contentScale = ContentScale.Crop
                        )
                    }

                }
            }
            // This can be null when no keyboard controller is available, so hide() is called with
            // a safe call.
            val keyboardController = LocalSoftwareKeyboardController.current
            GridLoad(
                gridState = gridState,
                onRequestLoadMore = {
                    onRequestMore?.invoke()
                },
                onScroll = remember(keyboardController) {
                    {
                        keyboardController?.hide()
                    }
                }
            )
        }
    }
}
