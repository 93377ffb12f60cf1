package pdb.app.repo.typology

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import pdb.app.network.Result
import unnamed.SummaryApi

/** The discover tab's entrances. */
object TypologyRepository {
    /** The discover tabs once, as the server answers. */
    fun discoverTabs(api: SummaryApi): Flow<Result<DiscoverTabsData>> = flow { emit(api.getDiscover()) }
}
