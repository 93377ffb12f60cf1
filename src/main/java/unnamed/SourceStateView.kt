package unnamed

import android.content.Context
import android.util.AttributeSet
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.stringResource
import pdb.app.wording.R as WordingR

/**
 * The state line of a comment thread's source card: a spinner while [SourceState.LOADING], a
 * placeholder line when the source was deleted, is blocked or failed, nothing while it shows.
 */
class SourceStateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AbstractComposeView(context, attrs) {

    val state = mutableStateOf(SourceState.NORMAL)

    @Composable
    override fun Content() {
        when (state.value) {
            SourceState.LOADING -> CircularProgressIndicator()
            SourceState.DELETED -> Text(stringResource(WordingR.string.common_deleted))
            SourceState.BLOCKED -> Text(stringResource(WordingR.string.common_blocked_user))
            SourceState.FAILED -> Text(stringResource(WordingR.string.common_error_state))
            SourceState.NORMAL -> Unit
        }
    }
}
