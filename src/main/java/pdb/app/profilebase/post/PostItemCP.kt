/*
 * Renders one community post from a classic Android view by observing the state LiveData and
 * passing its value to PostItemCell. Each click wrapper reads its callback field at click time, so
 * callbacks can be swapped without recomposing. On a long press, a PopupState holding the item and
 * the reported offset goes into a remembered state and comes back to PostItemCell as popupOffSet.
 * The popup menu copies or translates the post text. Both actions and the dismiss request clear
 * that state again.
 */
package pdb.app.profilebase.post

import unnamed.ClipboardUtils
import unnamed.ContextHolder2
import unnamed.PostItemState
import unnamed.PopupState
import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.dp
import androidx.core.util.Pools
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import lab.dooze.translator.TranslatorSheet
import pdb.app.base.R
import pdb.app.profilebase.widgets.ImageCell
import pdb.app.repo.community.CommunityPost

/**
 * Compose-backed view that renders a single post and forwards its click events
 * to the callbacks set on it.
 */
class PostItemCP @JvmOverloads constructor(
    context: Context, attributeSet: AttributeSet? = null, style: Int = 0
) : AbstractComposeView(context, attributeSet, style) {
    /**
     * Source for the long-press popup and for the copied or translated text. While it is null, a
     * long press opens no popup and both menu actions work on an empty string.
     */
    var item: CommunityPost? = null
    var imageCellPool: Pools.SimplePool<ImageCell>? = null
    /**
     * Each handler is optional. A null handler makes its click do nothing, because the wrappers
     * passed to PostItemCell use safe calls.
     */
    var onShareClick: (() -> Unit)? = null
    var onVoteClick: (() -> Unit)? = null
    var onCommentClick: (() -> Unit)? = null
    var onAwardClick: (() -> Unit)? = null
    var onMoreClick: (() -> Unit)? = null
    var onCoverClick: (() -> Unit)? = null
    var onItemClick: (() -> Unit)? = null
    var onQuoteClick: (() -> Unit)? = null
    var onHotPromptClick: (() -> Unit)? = null

    @Composable
    override fun Content() {
        // Remembered so the open popup survives recomposition. Null means no popup is shown.
        val showPopup = remember {
            mutableStateOf<PopupState?>(null)
        }
        // Returns before drawing anything while the LiveData holds null, which is its starting
        // value. Nothing renders until a PostItemState is set.
        val state = this.state.observeAsState().value ?: return
        val popupState = showPopup.value

        PostItemCell(
            feed = state,
            shareClick = { onShareClick?.invoke() },
            voteClick = { onVoteClick?.invoke() },
            commentClick = { onCommentClick?.invoke() },
            awardClick = { onAwardClick?.invoke() },
            moreClick = {
                onMoreClick?.invoke()
                null
            },
            coverClick = { onCoverClick?.invoke() },
            itemClick = { onItemClick?.invoke() },
            quoteClick = { onQuoteClick?.invoke() },
            hotPromptClick = { onHotPromptClick?.invoke() },
            longPressPointOffset = {
                item?.let { postData ->
                    writePopupState(
                        showPopup,
                        PopupState(postData, -1, it)
                    )
                }
            },
            moreMenuView = {
                Card(
                    modifier = Modifier.fillMaxWidth(0.6f),
                    shape = RoundedCornerShape(16.dp),
                    colors = CardDefaults.cardColors(containerColor = colorResource(R.color.content_bg)),
                    elevation = CardDefaults.cardElevation(defaultElevation = 12.dp)
                ) {
                    // Builds the text from item, falling back to an empty string. It copies the
                    // text to the clipboard and then closes the popup.
                    Button(
                        onClick = {
                            val text = item?.let { PostTextExtractor.extract(it) } ?: ""
                            ClipboardUtils.copy(context, text)
                            writePopupState(showPopup, null)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        content = ButtonLabels.copyText()
                    )
                    // Shows the translator as a bottom sheet only when the current activity is a
                    // FragmentActivity, because the sheet needs its supportFragmentManager. In
                    // every other case it uses the fallback. The popup closes either way.
                    Button(
                        onClick = {
                            val activity = ContextHolder2.currentActivity() as? FragmentActivity
                            val text = item?.let { PostTextExtractor.extract(it) } ?: ""
                            if (activity != null) {
                                // A new sheet instance is created on each click. The text travels
                                // in its arguments Bundle.
                                TranslatorSheet().apply {
                                    arguments = Bundle().apply {
                                        // The sheet reads the text under this key, so both sides
                                        // must use the same string.
                                        putString("content", text)
                                    }
                                }.show(activity.supportFragmentManager, "TranslatorSheet")
                            } else {
                                // Used when no FragmentActivity is available, for example when the
                                // current activity is missing or of another type.
                                TranslationFallback.translate(context, text)
                            }
                            writePopupState(showPopup, null)
                        },
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = Color.Transparent),
                        content = ButtonLabels.translate()
                    )
                }
            },
            popupDismissRequest = {
                writePopupState(showPopup, null)
            },
            popupOffSet = popupState
        )
    }

    companion object {
        /**
         * Writing the remembered state triggers recomposition, so the new value reaches
         * PostItemCell as popupOffSet. Passing null hides the popup.
         */
        private fun writePopupState(state: MutableState<PopupState?>, popup: PopupState?) {
            state.value = popup
        }
    }

    /**
     * Starts empty, so Content draws nothing at first. Setting a value makes observeAsState
     * recompose the card with it.
     */
    var state = MutableLiveData<PostItemState>(null)
}
