/*
 * Flow collector that casts each value to UserInfo and forwards its mbti string downstream.
 */
package pdb.app.search.home

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class MbtiMapCollector(private val downstream: FlowCollector<String>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast throws on null or on any value that is not UserInfo, which fails the
        // collection.
        val info = value as UserInfo
        downstream.emit(info.mbti())
    }
}
