package pdb.app.fundation.award

import androidx.lifecycle.launch
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import pdb.app.common.UserViewModel
import pdb.app.repo.award.AwardUser
import unnamed.AwardApi
import unnamed.AwardRankingState
import unnamed.RankingEntry
import unnamed.ServiceFactory
import unnamed.GroupType
import unnamed.handleError

/**
 * The ranking sheet's data: the users who gave awards to one source (a post, a reply, an
 * analysis...), by points, page after page, and the current user's own place among them.
 */
class AwardingRankingViewModel : UserViewModel() {
    private val ranking = MutableStateFlow<AwardRankingState?>(null)

    /** Starts the ranking of [sourceId] of type [source]; it arrives once its first page is in. */
    fun setSource(source: GroupType, sourceId: String) {
        launch {
            val api = ServiceFactory.retrofit().create(AwardApi::class.java)
            // The first page tells the current user's own entry; without one, they gave nothing yet.
            val first = withContext(Dispatchers.IO) { api.getSourceUserList(source.text, sourceId, "") }
            first.error.handleError()
            val me = first.data?.currentUser?.toEntry()
                ?: RankingEntry(author = userContext.ensureUserInfo().filterNotNull().first(), points = 0)
            val pager = Pager(PagingConfig(pageSize = 10)) {
                object : PagingSource<String, RankingEntry>() {
                    override fun getRefreshKey(state: PagingState<String, RankingEntry>): String? = null

                    override suspend fun load(params: LoadParams<String>): LoadResult<String, RankingEntry> = try {
                        val res = withContext(Dispatchers.IO) { api.getSourceUserList(source.text, sourceId, params.key.orEmpty()) }
                        res.error.handleError(params.key.isNullOrEmpty(), rethrowException = true)
                        LoadResult.Page(
                            data = res.data.results.orEmpty().map { it.toEntry() },
                            prevKey = null,
                            nextKey = res.data.cursor?.nextCursor.takeUnless { it.isNullOrEmpty() },
                        )
                    } catch (e: Throwable) {
                        e.handleError()
                        LoadResult.Error(e)
                    }
                }
            }
            ranking.value = AwardRankingState(pager = pager, userRanking = me)
        }
    }

    fun rankingState(): Flow<AwardRankingState> = ranking.filterNotNull()

    private fun AwardUser.toEntry() = RankingEntry(author = user, points = points, awardSrc = award.preview ?: "", awardName = award.lottie)
}
