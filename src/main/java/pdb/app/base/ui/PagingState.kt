package pdb.app.base.ui

import unnamed.LoadState

/**
 * One page of a paged list and its load state.
 *
 * timestamp is part of data-class equality, so two otherwise equal states made at different
 * milliseconds compare unequal.
 */
data class PagingState(
    val items: List<Any?>? = null,
    val loadState: LoadState = LoadState.NONE,
    val timestamp: Long = System.currentTimeMillis(),
    val reset: Boolean = false,
    val cursor: String? = "CURSOR_NOT_SET"
) {
    /** The form FeedsPager calls: [data] is the page's items. */
    constructor(data: List<Any?>?, loadState: LoadState) : this(items = data, loadState = loadState)

    fun getItemsOrEmpty(): List<Any?> = items ?: emptyList()

    /**
     * Both states end paging; no further page follows.
     */
    fun isFinished() = loadState == LoadState.NO_MORE || loadState == LoadState.EMPTY

    override fun toString(): String =
        "[$loadState,size = ${items?.size},reset = $reset, nt= $cursor]"

    companion object {
        const val PAGE_SIZE: Int = 8
    }
}
