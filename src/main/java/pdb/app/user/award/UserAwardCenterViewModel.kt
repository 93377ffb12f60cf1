/*
 * Builds paged lists of a user's award data: the awards they received and, for the signed-in user
 * only, a points ranking and the awards they sent. load is the entry point. It publishes each list
 * as a state object that holds a Pager, through the public StateFlows, and each flow stays null
 * until its state is set. Each Pager's source fetches pages from AwardApi on the IO dispatcher,
 * keyed by a string cursor, and a missing or empty next cursor ends the list. The received source
 * also turns each response's description into a styled string, and a collector in load merges that
 * string into the received state.
 */
package pdb.app.user.award

import androidx.compose.runtime.internal.StabilityInferred
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.launch
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.withContext
import pdb.app.common.UserContext
import pdb.app.common.UserViewModel
import pdb.app.repo.award.SentAward
import unnamed.AppContext
import unnamed.AwardApi
import unnamed.AwardRankingState
import unnamed.AwardReceivedState
import unnamed.AwardSentState
import unnamed.EventBus
import unnamed.RankingEntry
import unnamed.ReceivedAward
import unnamed.ServiceFactory
import unnamed.UserPageEvent
import unnamed.UserSettingPage
import unnamed.ViewExtensions.getColorCompat
import unnamed.handleError

@StabilityInferred(parameters = 0)
class UserAwardCenterViewModel : UserViewModel() {
    /**
     * Set only by initRanking, which load calls only for the current user, so for any other
     * profile ranking stays null.
     */
    private val rankingFlow = MutableStateFlow<AwardRankingState?>(null)

    private val receivedFlow = MutableStateFlow<AwardReceivedState?>(null)
    /**
     * Like rankingFlow, this is set only when the loaded user is the current user, and the event
     * watcher never rebuilds it.
     */
    private val sentFlow = MutableStateFlow<AwardSentState?>(null)
    /**
     * Written from inside the received paging source on every page response that carries a
     * description, and read only by the combine collector in load.
     */
    private val receivedDescription = MutableStateFlow<AnnotatedString?>(null)

    /**
     * Read-only views of the private mutable flows, so only this class can replace the states.
     */
    val ranking: StateFlow<AwardRankingState?> = rankingFlow
    val received: StateFlow<AwardReceivedState?> = receivedFlow
    val sent: StateFlow<AwardSentState?> = sentFlow

    /**
     * Each call starts its own coroutines, and nothing in this class cancels those started by an
     * earlier call.
     */
    fun load(userId: String, username: String?) {
        // The received list is shown for any user, so it is built before the current-user check.
        initReceivedState(userId, username)
        if (UserContext.isCurrentUser(userId)) {
            initRanking(userId)
            initSentState(userId)
            launch {
                // Reload ranking and received awards when an event for this user arrives
                EventBus.watch { event ->
                    if (event is UserPageEvent
                        && event.type == UserSettingPage.USER
                        && event.id == userId
                    ) {
                        // Both states are rebuilt with new Pagers and replace the old ones, while
                        // the sent list keeps its existing Pager.
                        initRanking(userId)
                        initReceivedState(userId, username)
                    }
                }
            }
        }

        // Waits until both a received state and a parsed description exist, then keeps them merged.
        launch {
            // Attach the description once both the received state and the description are available
            combine(receivedFlow.filterNotNull(), receivedDescription.filterNotNull()) { data, description -> data to description }
                .collectLatest {
                    // Reads the live value rather than the combined pair, so the current pager is
                    // kept and only the description changes. A reload's new state and each later
                    // description are merged again.
                    receivedFlow.value = receivedFlow.value?.copy(
                        description = it.second
                    )
                }
        }
    }

    private fun initRanking(userId: String) {
        // The prefetch distance of 15 is larger than the page size of 10. Once the first page of
        // 10 has loaded, every position is within 15 of its end, so the next page is requested
        // straight away.
        val pager = Pager(PagingConfig(pageSize = 10, prefetchDistance = 15),
            pagingSourceFactory = {
            object : PagingSource<String, RankingEntry>() {
                /**
                 * A refresh reloads the page nearest the anchor from the cursor that loaded it, the
                 * page before's next key.
                 */
                override fun getRefreshKey(state: PagingState<String, RankingEntry>): String? {
                    // Example: with pages [A, B, C] loaded and the anchor in B, this returns
                    // A.nextKey, the cursor that loaded B. If the anchor is in the first page,
                    // getOrNull(-1) gives null, so the refresh starts from the beginning.
                    return state.anchorPosition?.let { anchorPosition ->
                        state.closestPageToPosition(anchorPosition)
                            ?.let { state.pages.getOrNull(state.pages.indexOf(it) - 1) }?.nextKey
                    }
                }

                override suspend fun load(params: LoadParams<String>): LoadResult<String, RankingEntry> {
                    return try {
                        // The service is created and the call made on the IO dispatcher, and the
                        // checked response is passed back to build the page.
                        val apiService = withContext(Dispatchers.IO) {
                            val service =
                                ServiceFactory.retrofit().create(AwardApi::class.java)
                            val res = service.getAwardRanking(userId, params.key)

                            // The first-page flag is true when the key is null or empty, as on the
                            // initial load or on a refresh from the start.
                            res.error.handleError(params.key.isNullOrEmpty(), rethrowException = true)
                            res
                        }

                        // prevKey is always null, so the list only grows forward. A null or empty
                        // next cursor gives a null nextKey, which stops further appends.
                        LoadResult.Page(
                            data = apiService.data.result?.map { item ->
                                RankingEntry(
                                    author = item.user,
                                    points = item.points,
                                    awardSrc = item.award.preview ?: "",
                                    awardName = item.award.lottie
                                )
                            } ?: listOf(),
                            prevKey = null,
                            nextKey = apiService.data.cursor.nextCursor.takeUnless { it.isNullOrEmpty() }
                        )
                    } catch (e: Throwable) {
                        // Any throwable thrown during the load, including one rethrown by the
                        // error check above, is returned as LoadResult.Error rather than thrown
                        // out of load.
                        e.handleError()
                        LoadResult.Error(e)
                    }
                }
            }
        })
        // Needs the current user's info to be loaded already. A null value throws here, after the
        // Pager is built but before rankingFlow is set.
        val item = UserContext.current().ensureUserInfo().value!!
        // The pager lists the ranking for userId while userRanking comes from the current user.
        // The two refer to the same user because this is only called when they are equal.
        rankingFlow.value = AwardRankingState(
            pager = pager,
            userRanking = RankingEntry(item)
        )
    }

    private fun initReceivedState(userId: String, username: String?) {
        // The new state is built without passing a description. The combine collector in load then
        // copies the last parsed description onto it, until this Pager's own first load writes a
        // newer one.
        launch {
            receivedFlow.value = AwardReceivedState(
                receivedAwardPager = Pager(PagingConfig(pageSize = 10), pagingSourceFactory = {
                    object : PagingSource<String, ReceivedAward>() {
                        override fun getRefreshKey(state: PagingState<String, ReceivedAward>): String? {
                            return state.anchorPosition?.let { anchorPosition ->
                                state.closestPageToPosition(anchorPosition)
                                    ?.let { state.pages.getOrNull(state.pages.indexOf(it) - 1) }?.nextKey
                            }
                        }

                        override suspend fun load(params: LoadParams<String>): LoadResult<String, ReceivedAward> {
                            return try {
                                val apiService = withContext(Dispatchers.IO) {
                                    val service =
                                        ServiceFactory.retrofit().create(AwardApi::class.java)
                                    val res =
                                        service.getAwardReceived(userId, params.key)
                                    res.error.handleError(params.key.isNullOrEmpty(), rethrowException = true)
                                    res
                                }
                                // Braces are replaced by spaces and the text between them is highlighted
                                apiService.data.description?.let { data ->
                                    val regex = Regex("\\{([^{}]+)\\}")
                                    val matchResults = regex.findAll(data)
                                    val builder = AnnotatedString.Builder().apply {
                                        append(Regex("[{}]").replace(data, " "))
                                    }
                                    // The pattern excludes braces inside a match, so nested braces
                                    // and an empty "{}" are not styled, though their braces still
                                    // become spaces.
                                    for (match in matchResults) {
                                        builder.addStyle(
                                            SpanStyle(
                                                color = Color(
                                                    getColorCompat(
                                                        AppContext.context(),
                                                        pdb.app.base.R.color.pbdgreen_04
                                                    )
                                                ),
                                                fontWeight = FontWeight.SemiBold
                                            ), match.range.first + 1, match.range.last
                                        )
                                    }

                                    // Every page load that returns a description overwrites this
                                    // value, not only the first page.
                                    receivedDescription.value = builder.toAnnotatedString()
                                }

                                // The paging rules here are the same as the ranking source's:
                                // forward-only, and a null or empty cursor ends the list.
                                LoadResult.Page(
                                    data = apiService.data.result?.map {
                                        ReceivedAward(
                                            award = it.award,
                                            user = it.user
                                        )
                                    } ?: listOf(),
                                    prevKey = null,
                                    nextKey = apiService.data.cursor.nextCursor.takeUnless { it.isNullOrEmpty() }
                                )
                            } catch (e: Throwable) {
                                e.handleError()
                                LoadResult.Error(e)
                            }
                        }
                    }
                }),
                targetUserName = username
            )
        }
    }

    /**
     * Built only for the current user, once per load call.
     */
    private fun initSentState(userId: String) {
        launch {
            sentFlow.value = AwardSentState(
                sentAwardPager = Pager(PagingConfig(pageSize = 10), pagingSourceFactory = {
                    object : PagingSource<String, SentAward>() {
                        override fun getRefreshKey(state: PagingState<String, SentAward>): String? {
                            return state.anchorPosition?.let { anchorPosition ->
                                state.closestPageToPosition(anchorPosition)
                                    ?.let { state.pages.getOrNull(state.pages.indexOf(it) - 1) }?.nextKey
                            }
                        }

                        override suspend fun load(params: LoadParams<String>): LoadResult<String, SentAward> {
                            return try {
                                val apiService = withContext(Dispatchers.IO) {
                                    val service =
                                        ServiceFactory.retrofit().create(AwardApi::class.java)
                                    val res = service.getAwardSent(userId, params.key)

                                    res.error.handleError(params.key.isNullOrEmpty(), rethrowException = true)
                                    res
                                }

                                LoadResult.Page(
                                    data = apiService.data.result?: listOf(),
                                    prevKey = null,
                                    nextKey = apiService.data.cursor.nextCursor.takeUnless { it.isNullOrEmpty() }
                                )
                            } catch (e: Throwable) {
                                e.handleError()
                                LoadResult.Error(e)
                            }
                        }
                    }
                }
                )
            )
        }
    }
}
