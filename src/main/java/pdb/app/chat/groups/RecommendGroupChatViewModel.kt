/*
 * Builds a paging pipeline for recommended group chats and exposes it as observable state. The
 * init block creates the first pager, and reset swaps in a new one whose factory makes a fresh
 * RecommendPageSource each time paging needs a source.
 */
package pdb.app.chat.groups

import androidx.paging.Pager
import androidx.paging.PagingConfig
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import pdb.app.base.ui.BaseViewModel
import unnamed.RecommendItem

class RecommendGroupChatViewModel : BaseViewModel() {

    data class UiState(val pager: Pager<String, RecommendItem>)

    private val mutableUiState = MutableStateFlow<UiState?>(null)

    val uiState: StateFlow<UiState?> = mutableUiState

    init {
        reset()
    }

    /**
     * Replacing the whole UiState hands observers a new pager, whose first load starts again from
     * a null key.
     */
    fun reset() {
        val pager = Pager(
            config = PagingConfig(
                pageSize = 10,
                prefetchDistance = 15,
            ),
            initialKey = null,
            pagingSourceFactory = {
                RecommendPageSource()
            }
        )

        mutableUiState.value = UiState(
            pager = pager
        )
    }

}
