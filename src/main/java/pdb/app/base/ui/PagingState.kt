package pdb.app.base.ui

import unnamed.LoadState2

/**
 * One page of a paged list and its load state.
 *
 * timestamp is part of data-class equality, so two otherwise equal states made at different
 * milliseconds compare unequal.
 */
data class PagingState(
    val items: List<Any?>? = null,
    val loadState: LoadState2 = LoadState2.NONE,
    val timestamp: Long = System.currentTimeMillis(),
    val reset: Boolean = false,
    val cursor: String? = "CURSOR_NOT_SET"
) {
    /** The form FeedsPager calls: [data] is the page's items. */
    constructor(data: List<Any?>?, loadState: LoadState2) : this(items = data, loadState = loadState)

    fun getItemsOrEmpty(): List<Any?> = items ?: emptyList()

    /**
     * Both states end paging; no further page follows.
     */
    fun isFinished() = loadState == LoadState2.NO_MORE || loadState == LoadState2.EMPTY

    override fun toString(): String =
        "[$loadState,size = ${items?.size},reset = $reset, nt= $cursor]"

    companion object {
        const val PAGE_SIZE: Int = 8
    }
}
