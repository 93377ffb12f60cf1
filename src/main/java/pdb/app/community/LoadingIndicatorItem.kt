/*
 * Lazy-list item that shows a 60 dp box with a centered CpLoadingView while the view model's load
 * state is LOADING, and emits nothing otherwise. Collecting the state inside the composable makes
 * the item recompose whenever the load state changes.
 */
package pdb.app.community

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import unnamed.CpLoadingView
import unnamed.LoadState

class LoadingIndicatorItem(
    private val compose: HomeCommunityTabCompose
) {
    @Composable
    fun LazyItemScope.invoke() {
        val state: State<LoadState?> = compose.viewModel.getLoadState().collectAsState()
        val loadState: LoadState? = state.value
        if (loadState == LoadState.LOADING) {
            Box(
                modifier = Modifier.size(60.dp),
                contentAlignment = Alignment.TopStart
            ) {
                CpLoadingView(
                    Modifier.align(Alignment.Center),
                    colorResource(id = R.color.gray_01)
                )
            }
        }
    }
}
