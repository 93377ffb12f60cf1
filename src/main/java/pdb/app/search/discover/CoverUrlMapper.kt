/*
 * Passes each UserInfo's coverUrl(), which may be null, on to the wrapped collector.
 */
package pdb.app.search.discover

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class CoverUrlMapper(private val collector: FlowCollector<String?>) : FlowCollector<UserInfo> {
    override suspend fun emit(value: UserInfo) {
        collector.emit(value.coverUrl())
    }
}
