package unnamed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import pdb.app.common.UserContext
import pdb.app.network.Result
import pdb.app.repo.irl.IRLFilter
import pdb.app.repo.irl.IRLFiltersData
import pdb.app.repo.irl.Option

/** The keyword of a search that is cancelled. */
fun emptyKeyword(): String = ""

/** A failed step of the flow is logged and ends it, so the screen's collector is not crashed. */
fun <T> Flow<T>.prepared(): Flow<T> = catch { it.logError() }

/**
 * The Connect feed filters of [tab], under the same per-user key the feed's preference sheet reads;
 * [force] asks the server again.
 */
suspend fun UserContext.loadIRLFilters(tab: String?, force: Boolean = false): List<IRLFilter> {
    val response = RepositoryExecutor.executeLazyRequest<IrlApi, Result<IRLFiltersData>>(
        "irlFilters" + getUserId(),
        force
    ) { getIrlFilters(tab) }
    reportError(response.error)
    return response.data.results
}

/** The regions of the region filter whose name holds [keyword] (all of them for an empty one). */
fun UserContext.searchRegions(keyword: String): Flow<List<Option>> = flow {
    val regions = loadIRLFilters(null).find { it.id == "region" }?.options.orEmpty()
    emit(regions.filter { it.display.contains(keyword.trim(), ignoreCase = true) })
}
