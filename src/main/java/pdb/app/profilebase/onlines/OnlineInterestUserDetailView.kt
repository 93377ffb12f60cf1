/*
 * Compose-backed view that draws one user's interest detail item. Its state lives in a Compose
 * mutable state, so assigning state redraws the content. The three click callbacks are read only
 * when a click happens, so they can be set after composition.
 */
package pdb.app.profilebase.onlines

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import pdb.app.compose.WrapperComposeView
import pdb.app.repo.user.UserItem
import unnamed.DetailState
import unnamed.LoadState
import unnamed.userInterestDetailItem

class OnlineInterestUserDetailView @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null, defStyleAttr: Int = 0) :
    WrapperComposeView(context, attributeSet, defStyleAttr) {

    var onRequestToChat: ((UserItem) -> Unit)? = null
    var onLikeClick: ((UserItem) -> Unit)? = null
    var onUserClick: ((UserItem) -> Unit)? = null

    private val stateHolder = mutableStateOf(DetailState(null))
    var state: DetailState
        set(value) { stateHolder.value = value }
        get() = stateHolder.value

    @Composable
    override fun Content() {
        val user = state.user
        userInterestDetailItem(
            user = user,
            isLiked = state.likedIds.contains(user?.id),
            loadState = if (state.loadingIds.contains(user?.id)) {
                LoadState.LOADING
            } else {
                LoadState.NONE
            },
            onRequestToChat = { onRequestToChat?.invoke(it) },
            onLikeClick = { onLikeClick?.invoke(it) },
            onUserClick = { onUserClick?.invoke(it) },
        )
    }
}
