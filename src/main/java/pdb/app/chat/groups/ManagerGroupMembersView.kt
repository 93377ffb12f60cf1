/*
 * Android view that draws the group-member management screen with Compose. It keeps one
 * ManagerGroupMemberState in Compose snapshot state, so each assignment or updateState call
 * redraws the screen. Content passes fields of that state to ManagerGroupMembers and sends user
 * actions back through the nullable callback properties.
 */
package pdb.app.chat.groups

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import pdb.app.compose.WrapperComposeView
import pdb.app.im.api.models.GroupMember2
import unnamed.ManagerGroupMemberState
import unnamed.ManagerGroupMembers

class ManagerGroupMembersView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    style: Int = 0
) : WrapperComposeView(context, attributeSet, style) {
    /**
     * Starting value before any caller sets state: empty title and action text, with the
     * right-hand action turned off.
     */
    private val stateHolder = mutableStateOf(
        ManagerGroupMemberState(
            title = "",
            rightActionText = "",
            rightActionEnable = false
        )
    )
    var state: ManagerGroupMemberState
        get() = stateHolder.value
        set(value) {
            stateHolder.value = value
        }

    /**
     * Builds the new state from the current one, for example updateState { copy(title = "Members")
     * }, and writes it back through the setter so the screen redraws.
     */
    fun updateState(action: ManagerGroupMemberState.() -> ManagerGroupMemberState) {
        state = state.action()
    }

    var onRequestSelected: ((GroupMember2) -> Unit)? = null
    var onRequestRemoveSelected: ((GroupMember2) -> Unit)? = null
    var onRequestQuery: ((query: String) -> Unit)? = null
    var onRequestSubmit: (() -> Unit)? = null
    var onRequestFinish: (() -> Unit)? = null
    var onRequestLoadMore: (() -> Unit)? = null
    var onErrorClick: (() -> Unit)? = null

    @Composable
    override fun Content() {
        // Each lambda reads its callback property only when the event fires, so callbacks set
        // after the first draw still take effect, and unset ones do nothing. A null
        // rightActionText is shown as an empty string.
        ManagerGroupMembers(
            title = state.title,
            rightActionText = state.rightActionText.orEmpty(),
            enableAction = state.isRightActionEnable,
            selectedMembers = state.selectedMembers,
            listItems = state.listMembers,
            selectedIds = state.selectedIds,
            loadState = state.initLoadState,
            isShowCheckUI = state.isShowCheckUI,
            onRequestSelected = { onRequestSelected?.invoke(it) },
            onRequestRemoveSelected = { onRequestRemoveSelected?.invoke(it) },
            onRequestQuery = { onRequestQuery?.invoke(it) },
            onRequestSubmit = { onRequestSubmit?.invoke() },
            onRequestFinish = { onRequestFinish?.invoke() },
            onRequestLoadMore = { onRequestLoadMore?.invoke() },
            onErrorClick = { onErrorClick?.invoke() }
        )
    }
}
