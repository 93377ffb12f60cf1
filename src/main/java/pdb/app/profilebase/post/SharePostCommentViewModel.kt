package pdb.app.profilebase.post

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

import pdb.app.common.UserViewModel

import unnamed.EditReplyState

class SharePostCommentViewModel : UserViewModel() {

    /**
     * Null until the first update; equal states are conflated and not re-emitted.
     */
    private val stateFlow = MutableStateFlow<EditReplyState?>(null)
    val state: StateFlow<EditReplyState?> = stateFlow

    fun updateState(state: EditReplyState) {
        this.stateFlow.value = state
    }
}
