/*
 * Hosts the IRLBottomUserInfo composable in a classic view. Callers assign state and two click
 * callbacks from outside, and the state flows through LiveData into composition, which redraws
 * whenever a new value is set.
 */
package pdb.app.user.irl

import android.content.Context
import android.util.AttributeSet
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.MutableLiveData
import unnamed.IRLBottomUserInfo
import unnamed.UserBottomInfoState

class IRLBottomUserInfoView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : AbstractComposeView(context, attributeSet, style) {

    /**
     * LiveData backs the public state so Content can observe it with observeAsState; the setter
     * writes value directly, so it must run on the main thread.
     */
    private val stateData = MutableLiveData<UserBottomInfoState>()

    var state: UserBottomInfoState?
        get() = stateData.value
        set(value) {
            stateData.value = value
        }

    var onChemistryClick: (() -> Unit)? = null
    var onInfoClick: (() -> Unit)? = null

    @Composable
    override fun Content() {
        val state by stateData.observeAsState()
        // Until a non-null state has been set, nothing is drawn.
        state?.let { notNullState ->
            IRLBottomUserInfo(
                modifier = Modifier.fillMaxWidth(),
                state = notNullState,
                onChemistryClick = { onChemistryClick?.invoke() },
                onInfoClick = { onInfoClick?.invoke() }
            )
        }
    }
}
