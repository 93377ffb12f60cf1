package pdb.app.chat.widgets

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.AbstractComposeView
import kotlinx.coroutines.flow.MutableStateFlow
import unnamed.UsernameNameBadge
import unnamed.UsernameState

/** The sender's name above a group message with its labels (email, tag, role), drawn from [stateFlow]. */
class UsernameView(context: Context) : AbstractComposeView(context) {

    val stateFlow = MutableStateFlow(UsernameState(name = ""))

    @Composable
    override fun Content() {
        val state by stateFlow.collectAsState()
        UsernameNameBadge(
            id = state.id,
            name = state.name,
            genderIconUrl = null,
            region = null,
            labels = state.labels,
            endIcons = null,
        )
    }
}
