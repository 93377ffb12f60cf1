package pdb.app.search.home

import pdb.app.repo.user.UserInfo
import unnamed.Flow
import unnamed.FlowCollector

class CoverUrlFlow(private val upstream: Flow<UserInfo>) : Flow<String?> {

    /**
     * Each collect re-collects upstream, emitting coverUrl() per UserInfo without deduplication.
     */
    override suspend fun collect(collector: FlowCollector<String?>) {
        upstream.collect(CoverUrlMapper(collector))
    }

}
