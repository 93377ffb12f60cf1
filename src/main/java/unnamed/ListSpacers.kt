package unnamed

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** First and last items of a list that scrolls under the bars drawn over it. */
object ListSpacers {

    /** Room for the status bar and the 56dp top bar laid over the list. */
    fun topSpacer(): @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.statusBarsPadding().height(56.dp))
    }

    /** Room for the navigation bar below the list. */
    fun bottomSpacer(): @Composable LazyItemScope.() -> Unit = {
        Spacer(Modifier.navigationBarsPadding())
    }
}
