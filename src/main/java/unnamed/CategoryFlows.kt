package unnamed

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flow
import pdb.app.base.ui.PagingState
import pdb.app.network.ResultCursor
import pdb.app.repo.category.BasicCategoryInfo

/**
 * The category page's loads (CategoryViewModel). A category is loaded once: LOADING, then SUCCESS
 * with the category or ERROR. The paged lists emit one [PagingState] page per collection; the
 * page carries the next cursor ("" when it was the last page), and a failure is an ERROR page that
 * keeps the cursor, so the same page can be asked for again.
 */
fun fetchCategory(api: CategoryApi, id: String): Flow<ResultState<BasicCategoryInfo>> = flow {
    emit(ResultState<BasicCategoryInfo>(null, LoadState.LOADING))
    val state = try {
        val result = api.getCategory(id)
        val category = result.data?.category
        if (result.error.hasError() || category == null) {
            ResultState<BasicCategoryInfo>(null, LoadState.ERROR)
        } else {
            ResultState<BasicCategoryInfo>(category, LoadState.SUCCESS)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Logger3.error("Category", e)
        ResultState<BasicCategoryInfo>(null, LoadState.ERROR)
    }
    emit(state)
}

/** One page of the subcategories of category [id] in [sort] order, from [cursor] (null: first). */
fun pagedSubcategoryFlow(api: CategoryApi, id: String, sort: String?, cursor: String?): Flow<PagingState> =
    pageFlow(cursor) { api.getSubcategories(id, sort, cursor) }

/** One page of the profiles of category [id], from [cursor] (null: first). */
fun pagedItemFlow(api: CategoryApi, id: String, cursor: String?): Flow<PagingState> =
    pageFlow(cursor) { api.getItems(id, cursor) }

private fun <T> pageFlow(cursor: String?, call: suspend () -> ResultCursor<List<T>>): Flow<PagingState> = flow {
    val page = try {
        val result = call()
        if (result.error.hasError(false)) {
            PagingState(null, LoadState.ERROR)
        } else {
            val next = result.data.cursor.nextCursor
            val items = result.data.result.orEmpty()
            PagingState(
                items,
                if (next.isEmpty()) LoadState.NO_MORE else LoadState.SUCCESS,
                reset = cursor == null,
                cursor = next,
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Logger3.error("Category", e)
        PagingState(null, LoadState.ERROR)
    }
    emit(page)
}

/**
 * Adds [page] to [list] (cleared first when the page starts over), publishes the whole list with
 * the page's load state (EMPTY when nothing was ever loaded) and returns the page with that state.
 */
fun MutableStateFlow<ResultState<List<ResultItem>>>.applyPaging(
    page: PagingState,
    list: ArrayList<ResultItem>,
): PagingState {
    if (page.reset) list.clear()
    page.items?.filterIsInstance<ResultItem>()?.let { list.addAll(it) }
    val state = if (list.isEmpty() && page.loadState == LoadState.NO_MORE) LoadState.EMPTY else page.loadState
    value = ResultState<List<ResultItem>>(list.toList(), state)
    return page.copy(loadState = state)
}
