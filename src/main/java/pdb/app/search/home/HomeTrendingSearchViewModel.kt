package pdb.app.search.home

import android.os.SystemClock

import androidx.lifecycle.ViewModel

import unnamed.TypeToken

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

import pdb.app.base.common.Cache
import pdb.app.network.Result
import pdb.app.personality.api.PlanetsData
import pdb.app.repo.typology.DiscoverTabsData
import pdb.app.repo.typology.PersonalityTabData
import pdb.app.repo.typology.ProfileGroup
import pdb.app.repo.typology.TodayPersonalityData
import pdb.app.repo.user.NearbySummaryData

import unnamed.AppLog
import unnamed.NearbyUsersApi
import unnamed.Resource
import unnamed.gson
import unnamed.hasError
import unnamed.loading
import unnamed.orIfEmpty
import unnamed.setError
import unnamed.setSuccess
import unnamed.success

internal class HomeTrendingSearchViewModel : ViewModel(), UiStateProvider {

    /**
     * Only todayPersonalityData is cleared; other state fields are kept.
     */
    object ClearStateUpdate : (StableUiState) -> StableUiState {
        override fun invoke(s: StableUiState) = s.copy(todayPersonalityData = null)
    }

    class SetTodayPersonalityUpdate(
        private val todayPersonalityData: List<TodayPersonalityData>,
    ) : (StableUiState) -> StableUiState {
        override fun invoke(s: StableUiState) = s.copy(todayPersonalityData = todayPersonalityData)
    }

    object ClearDiscoverTabsUpdate : (StableUiState) -> StableUiState {
        override fun invoke(s: StableUiState) = s.copy(discoverTabs = emptyList())
    }

    class SetDiscoverTabsUpdate(
        private val data: DiscoverTabsData,
    ) : (StableUiState) -> StableUiState {
        override fun invoke(s: StableUiState) = s.copy(discoverTabs = data.tabs)
    }

    suspend fun collectDiscoverTabs(data: DiscoverTabsData) {
        updateState(SetDiscoverTabsUpdate(data))
    }

    object NearbyBffsTitle : () -> String {
        override operator fun invoke() = "NearBy BFFs"
    }

    class SetNearbySummaryUpdate(
        private val summaryData: NearbySummaryData,
        private val tabData: PersonalityTabData
    ) : (StableUiState) -> StableUiState {
        override fun invoke(s: StableUiState): StableUiState {
            val users = summaryData.users
            // The title comes from the first tab of type "nearby"; orIfEmpty supplies
            // NearbyBffsTitle otherwise.
            val title = tabData.tabs.firstOrNull { it.type == "nearby" }?.title.orIfEmpty(NearbyBffsTitle)
            val fake = summaryData.fake
            // Users and fake are kept unchanged; only the title is replaced.
            return s.copy(nearbySummaryData = NearbySummaryData(users, title, fake))
        }
    }
    
    suspend fun fetchNearbySummary(api: NearbyUsersApi): Result<NearbySummaryData> {
        return api.getNearbySummary()
    }
    
    inner class PlanetsCollector(
        private val model: HomeTrendingSearchViewModel,
    ) : FlowCollector<PlanetsData> {
        override suspend fun emit(value: PlanetsData) { model.planetsState.setSuccess(value) }
    }

    // Unless pulled to refresh, shows cached profiles first, then loads fresh ones and caches them.
    suspend fun loadTrendingProfiles(fromPull: Boolean) {
        if (!fromPull) {
            trendingProfilesState.value = Resource.loading()
            var list = cachedProfileGroups
            if (list == null) {
                list = loadProfileGroupsFromCache(true, Cache.Type.RESPONSE, "home_trending_profiles")
            }
            if (list != null) {
                // An empty cached list leaves the loading state in place rather than showing an
                // empty success.
                if (list.isNotEmpty()) {
                    trendingProfilesState.value = Resource.success(list)
                }
                // Cleared after one use, even when empty, so later non-pull loads read the disk
                // cache again instead of reusing this list.
                cachedProfileGroups = null
            }
        }
        val result = trendingProfilesRepository.getTrendingProfiles()
        // On error it returns before storing, so the last good response stays in the cache for the
        // next start.
        if (hasError(result.error, true, false)) {
            trendingProfilesState.setError()
            return
        }
        trendingProfilesState.value = Resource.success(result.data.titles)
        // Cached only after the fresh result has been published to the state.
        Cache.storeToCache(result.data.titles, Cache.Type.RESPONSE, "home_trending_profiles")
    }
    
}

/**
 * The message is built only when invoked, so elapsed time runs from startTime to the moment the
 * log is written, including parsing.
 */
private class CacheLoadLog(
    private val type: Cache.Type,
    private val filename: String,
    private val startTime: Long,
    private val obj: Any?
) : () -> String {
    override fun invoke(): String {
        // uptimeMillis is monotonic, so the cost is not skewed by wall-clock changes.
        val timeEnd = SystemClock.uptimeMillis()
        val time = timeEnd - startTime
        return "loadFromCache $type [$filename] cost = $time, obj = $obj"
    }
}

private class TodayPersonalityListType : TypeToken<List<TodayPersonalityData>>()

private class ProfileGroupListType : TypeToken<List<ProfileGroup>>()

internal suspend fun loadTodayPersonalityFromCache(
    withLRU: Boolean,
    type: Cache.Type,
    filename: String
): List<TodayPersonalityData>? = withContext(Dispatchers.IO) {
    val startTime = SystemClock.uptimeMillis()
    val data = try {
        if (withLRU) {
            val cache = Cache.getLruCache(type)
            cache.get(filename)
        } else {
            val file = File(Cache.getCacheDirectory(type), filename)
            if (!file.exists()) null
            else file.inputStream().use { String(it.readBytes()) }
        }
    } catch (e: Throwable) {
        AppLog.error("Cache", e)
        return@withContext null
    } ?: return@withContext null
    try {
        // The TypeToken subclass keeps the List element type at runtime so Gson can build
        // TodayPersonalityData items.
        val data = gson().fromJson<List<TodayPersonalityData>>(data, TodayPersonalityListType().type)
        AppLog.debug("Cache", CacheLoadLog(type, filename, startTime, data))
        data
    } catch (e: Throwable) {
        AppLog.error("Cache", e)
        null
    }
}

private suspend fun loadProfileGroupsFromCache(
    withLRU: Boolean,
    type: Cache.Type,
    filename: String
): List<ProfileGroup>? = withContext(Dispatchers.IO) {
    val startTime = SystemClock.uptimeMillis()
    val data = try {
        if (withLRU) {
            val cache = Cache.getLruCache(type)
            cache.get(filename)
        } else {
            val file = File(Cache.getCacheDirectory(type), filename)
            if (!file.exists()) null
            else file.inputStream().use { String(it.readBytes()) }
        }
    } catch (e: Throwable) {
        AppLog.error("Cache", e)
        return@withContext null
    } ?: return@withContext null
    try {
        // The TypeToken subclass keeps the List element type at runtime so Gson can build
        // ProfileGroup items.
        val data = gson().fromJson<List<ProfileGroup>>(data, ProfileGroupListType().type)
        AppLog.debug("Cache", ProfileCacheLoadLog(type, filename, startTime, data))
        data
    } catch (e: Throwable) {
        AppLog.error("Cache", e)
        null
    }
}

private class ProfileCacheLoadLog(
    private val type: Cache.Type,
    private val filename: String,
    private val startTime: Long,
    private val obj: Any?
) : () -> String {
    override fun invoke(): String {
        val timeEnd = SystemClock.uptimeMillis()
        val time = timeEnd - startTime
        return "loadFromCache $type [$filename] cost = $time, obj = $obj"
    }
}
