package pdb.app.network.bean

import androidx.annotation.Keep
import pdb.app.base.ui.PagingState
import unnamed.LoadState2

@Keep
data class Cursor(
    val limit: Int,
    val nextCursor: String
) {
    /**
     * An empty nextCursor marks the last page.
     */
    val isNoMore get() = nextCursor.isEmpty()
    fun noMoreElseSuccess() = if (isNoMore) LoadState2.NO_MORE else LoadState2.SUCCESS
    fun <T> toLoadState(datas: List<T>) = PagingState(datas, noMoreElseSuccess())
    /**
     * Unlike noMoreElseSuccess, a finished cursor maps to EMPTY here, otherwise NONE.
     */
    fun toState() = if (isNoMore) LoadState2.EMPTY else LoadState2.NONE
}
