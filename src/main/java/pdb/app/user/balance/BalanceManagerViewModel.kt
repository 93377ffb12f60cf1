/*
 * Exposes the current user's coin transactions as a paged StateFlow of BalanceState. The Pager
 * builds a fresh TransactionsPagingSource for each refresh. Each load fetches one page on the IO
 * dispatcher, keyed by a string cursor. The response's next cursor becomes the key for the
 * following page, so paging runs forward only.
 */
package pdb.app.user.balance

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.withContext
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.repo.user.CoinTransaction
import unnamed.ApiProvider
import unnamed.BalanceState
import unnamed.TransactionApi
import unnamed.logError
import unnamed.handleError

class BalanceManagerViewModel : UserViewModel() {
    /**
     * With prefetchDistance 15 and pageSize 10, a load starts once the user is within 15 items of
     * the loaded end.
     */
    private val _transactionsState = MutableStateFlow(
        BalanceState(
            transactions = Pager(
                config = PagingConfig(
                    pageSize = 10,
                    prefetchDistance = 15,
                ),
                pagingSourceFactory = { TransactionsPagingSource() },
            ),
        ),
    )

    val transactionsState: StateFlow<BalanceState> = _transactionsState

    private class TransactionsPagingSource : PagingSource<String, CoinTransaction>() {
        /**
         * The refresh key is the cursor that loaded the anchor's page, taken as the previous
         * page's nextKey. For example, an anchor in pages[2] gives pages[1].nextKey, while an
         * anchor in the first page gives null and reloads from the start.
         */
        override fun getRefreshKey(state: PagingState<String, CoinTransaction>): String? {
            val anchorPosition = state.anchorPosition ?: return null
            val index = state.pages.indexOf(state.closestPageToPosition(anchorPosition))
            return if (index > 0) state.pages[index - 1].nextKey else null
        }

        override suspend fun load(params: LoadParams<String>): LoadResult<String, CoinTransaction> {
            runCatching {
                val response = withContext(Dispatchers.IO) {
                    ApiProvider.retrofit.create(TransactionApi::class.java).getTransactions(
                        UserContext.currentUserId(),
                        params.key,
                    )
                }
                response.error.handleError(false)
                // A null result list becomes an empty page instead of failing.
                val result = response.data.result ?: emptyList()
                // A null or empty next cursor becomes a null nextKey, which ends further appends.
                return LoadResult.Page(
                    data = result,
                    prevKey = null,
                    nextKey = response.data.cursor.nextCursor.takeIf { !it.isNullOrEmpty() },
                )
            }.exceptionOrNull()?.let {
                // Any exception thrown by the request or by handleError is logged and returned as
                // a load error.
                logError(it)
                return LoadResult.Error(it)
            }
            return LoadResult.Invalid()
        }
    }
}
