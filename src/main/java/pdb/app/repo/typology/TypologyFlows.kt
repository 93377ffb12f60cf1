package pdb.app.repo.typology

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.map
import pdb.app.base.common.Cache
import pdb.app.network.Result
import unnamed.PagedResultStable
import unnamed.SummaryApi
import unnamed.throwIfFailed

/**
 * The typology home's sections, each read from its summary endpoint. A failed answer throws, so
 * the caller's handleErrors ends the section's flow and leaves its state as it was.
 */
private fun <T> Result<T>.dataOrThrow(): T {
    error.throwIfFailed(false)
    return data
}

suspend fun SummaryApi.summaryHeadingCount() = getHeadingCounts()

suspend fun SummaryApi.chemistryTab() = getChemistryTab()

suspend fun SummaryApi.personalityArea() = getTodayPersonalityAll()

/** The tab order; unless pulled, the cached order comes first, then the server's, which is cached. */
fun SummaryApi.tabsFlow(fromPull: Boolean): Flow<PersonalityTabData?> = flow {
    val key = "/api/v2/summary/tabs_order"
    if (!fromPull) emit(Cache.cacheLoad<PersonalityTabData>(true, Cache.Type.RESPONSE, key))
    val data = getPersonalityTabsOrder().dataOrThrow()
    emit(data)
    Cache.storeToCache(data, Cache.Type.RESPONSE, key)
}

/** The trending groups; unless pulled, the cached groups come first, then the server's, which are cached. */
fun SummaryApi.trendingProfilesFlow(fromPull: Boolean): Flow<List<ProfileGroup>> = flow {
    val key = "home_trending_profiles"
    if (!fromPull) Cache.cacheLoad<List<ProfileGroup>>(true, Cache.Type.RESPONSE, key)?.let { emit(it) }
    val groups = getTrendingProfiles().dataOrThrow().titles
    emit(groups)
    Cache.storeToCache(groups, Cache.Type.RESPONSE, key)
}

fun fetchTypologyFlow(api: SummaryApi): Flow<MakeFriendsData> = flow { emit(api.getMakeFriends().dataOrThrow()) }

fun SummaryApi.makeFriendsFlow(): Flow<PagedResultStable<MakeFriendsData>> =
    fetchTypologyFlow(this).map { PagedResultStable.success(it) }

fun SummaryApi.quizzesFlow(): Flow<PagedResultStable<QuizzesData>> =
    flow { emit(PagedResultStable.success(getQuizzes().dataOrThrow())) }

fun SummaryApi.learningFlow(): Flow<PagedResultStable<LearningData>> =
    flow { emit(PagedResultStable.success(getLearning().dataOrThrow())) }

fun SummaryApi.footersFlow(): Flow<PagedResultStable<List<BannerFooter>>> = flow {
    val r = getBannerFooters()
    r.error.throwIfFailed(false)
    emit(PagedResultStable.success(r.data.result.orEmpty()))
}

fun SummaryApi.discoverFlow(): Flow<List<SearchEntrance>> = flow { emit(getDiscover().dataOrThrow().tabs) }
