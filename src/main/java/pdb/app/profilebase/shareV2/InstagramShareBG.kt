/*
 * Compose-backed Android view that draws the imported InstagramShareBG composable from a
 * ShareBgState held in LiveData, so callers outside Compose can restyle the background by setting
 * a new state.
 */
package pdb.app.profilebase.shareV2

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.MutableLiveData
import unnamed.InstagramShareBG
import unnamed.ShareBgState

class InstagramShareBG @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, i: Int = 0
) : AbstractComposeView(context, attributeSet, i) {

    val state: MutableLiveData<ShareBgState> = MutableLiveData(ShareBgState(Color(0xFF84ADA6)))

    @Composable
    override fun Content() {
        // Recomposes on each new state; a null value draws nothing.
        state.observeAsState().value?.let {
            InstagramShareBG(it)
        }
    }
}
