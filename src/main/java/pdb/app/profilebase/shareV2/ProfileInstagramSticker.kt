package pdb.app.profilebase.shareV2

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.platform.AbstractComposeView
import androidx.lifecycle.MutableLiveData
import unnamed.ProfileInstagramStickerContent

/**
 * A Compose-backed view, so classic View code can add it to a layout.
 */
class ProfileInstagramSticker @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    i: Int = 0
) : AbstractComposeView(context, attributeSet, i) {
    /**
     * Stays null until a caller posts a state; Content draws nothing until then.
     */
    val state: MutableLiveData<ProfileInstagramStickerState?> = MutableLiveData(null)

    @Composable
    override fun Content() {
        state.observeAsState().value?.let {
            ProfileInstagramStickerContent(it)
        }
    }
}
