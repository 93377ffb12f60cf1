package pdb.app.user.irl.soul

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** The blank items that keep a row's first and last cards off the screen edges. */
internal object ListEdgeItems {
    fun leading(): @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.width(8.dp)) }

    fun trailing(): @Composable LazyItemScope.() -> Unit = { Spacer(Modifier.width(8.dp)) }
}
