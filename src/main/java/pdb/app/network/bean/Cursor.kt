/*
 * Paging cursor whose nextCursor decides which LoadState the paging UI gets.
 */
package pdb.app.network.bean

import androidx.annotation.Keep
import pdb.app.base.ui.PagingState
import unnamed.LoadState

@Keep
data class Cursor(
    val limit: Int,
    val nextCursor: String
) {
    val isNoMore get() = nextCursor.isEmpty()
    /**
     * An empty nextCursor gives NO_MORE here and EMPTY in toState; otherwise this gives SUCCESS
     * and toState gives NONE.
     */
    fun noMoreElseSuccess() = if (isNoMore) LoadState.NO_MORE else LoadState.SUCCESS
    fun <T> toLoadState(datas: List<T>) = PagingState(datas, noMoreElseSuccess())
    fun toState() = if (isNoMore) LoadState.EMPTY else LoadState.NONE
}
