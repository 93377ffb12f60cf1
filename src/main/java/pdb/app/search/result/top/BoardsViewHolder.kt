/*
 * Binds a `ResultItem` to a `BoardsSearchView` by pushing the item's boards into the view's state.
 */
package pdb.app.search.result.top

import pdb.app.base.ui.BaseViewHolder
import unnamed.BoardsItem
import unnamed.ResultItem

class BoardsViewHolder(boardsSearchView: BoardsSearchView, adapter: TopResultAdapter) : BaseViewHolder<ResultItem>(boardsSearchView, adapter) {
    private val searchView = boardsSearchView
    private val adapter = adapter

    override fun bindDataWithPayloads(data: ResultItem, position: Int, payloads: List<Any>?) {
        super.bindDataWithPayloads(data, position, payloads)
        // Items that are not a `BoardsItem` return early and keep the previous list.
        searchView.state.value = (data as? BoardsItem ?: return).boards()
    }
}
