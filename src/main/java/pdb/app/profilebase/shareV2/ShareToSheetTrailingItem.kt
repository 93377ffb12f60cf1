package pdb.app.profilebase.shareV2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import unnamed.LoadState

/**
 * The end of the share sheet's row of recent chats: a small spinner while the chats are still
 * loading, otherwise just the row's end padding.
 */
@Composable
internal fun ShareToSheetTrailingItem(state: ShareToViewModel.UiState) {
    Box(Modifier.padding(horizontal = 12.dp, vertical = 16.dp), contentAlignment = Alignment.Center) {
        if (state.loadState == LoadState.LOADING) {
            CircularProgressIndicator(
                Modifier.size(20.dp),
                color = colorResource(R.color.gray_03),
                strokeWidth = 2.dp,
            )
        }
    }
}
