/*
 * Passes a UserInfo downstream only when its region has useLocation true and isAdult() returns
 * true. A null region or a null isAdult blocks it.
 */
package pdb.app

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class LocationRegionFilter(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        val info = value as UserInfo
        val region = info.region()
        if (region?.useLocation == true && info.isAdult() == true) {
            downstream.emit(value)
        }
    }
}
