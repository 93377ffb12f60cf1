/*
 * Lazy-list item content that shows a loading spinner while the captured UI state reports loading.
 * The state is read on every invocation, so one placeholder object decides again at each
 * composition.
 */
package pdb.app.profilebase.shareV2

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import pdb.app.base.R
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Lambda as LambdaBase
import unnamed.CpLoadingView
import unnamed.LoadState

class LoadingPlaceholder(
    private val uiState: ShareToViewModel.UiState,
) : LambdaBase<Unit>(3), Function3<LazyItemScope, Composer?, Int, Unit> {
    override fun invoke(item: LazyItemScope, composer: Composer?, changed: Int) {
        // Any other load state emits no UI for this item.
        if (uiState.loadState == LoadState.LOADING) {
            // Fixed 69dp box, with the spinner centred and tinted gray_02.
            Box(Modifier.size(69.dp)) {
                CpLoadingView(
                    Modifier.align(Alignment.Center),
                    colorResource(R.color.gray_02)
                )
            }
        }
    }
}
