/*
 * Emits the coverUrl of each user info to the wrapped collector, one emission per upstream item.
 */
package pdb.app.search.home

import pdb.app.repo.user.UserInfo
import kotlinx.coroutines.flow.FlowCollector

class CoverUrlMapper(private val collector: FlowCollector<String?>) : FlowCollector<UserInfo> {

    override suspend fun emit(userInfo: UserInfo) =
        collector.emit(userInfo.coverUrl())

}
