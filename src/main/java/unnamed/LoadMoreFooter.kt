package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import pdb.app.base.R

/**
 * The footer of a paged list: a spinner while loading, [text] at the end of the list, a retry
 * prompt after a failure. With [minHeight] (pixels) it fills that height, so an empty list shows
 * its state in the middle of the page.
 */
@Composable
fun LoadMoreFooter(
    modifier: Modifier = Modifier,
    loadState: LoadState,
    text: String,
    minHeight: Int? = null,
    onRetry: () -> Unit,
) {
    val min = minHeight?.let { with(LocalDensity.current) { it.toDp() } } ?: 0.dp
    Box(
        modifier = modifier.fillMaxWidth().heightIn(min = min).padding(vertical = 16.dp),
        contentAlignment = Alignment.Center,
    ) {
        val color = colorResource(R.color.gray_03)
        when (loadState) {
            LoadState.LOADING -> CircularProgressIndicator(modifier = Modifier.size(24.dp), color = color, strokeWidth = 2.dp)
            LoadState.ERROR -> Text(
                text = stringResource(pdb.app.wording.R.string.retry),
                color = color,
                fontSize = 13.sp,
                modifier = Modifier.clickable(onClick = onRetry),
            )
            LoadState.NO_MORE, LoadState.EMPTY -> Text(text = text, color = color, fontSize = 13.sp)
            else -> Unit
        }
    }
}
