/*
 * Collector adapter that forwards each UserInfo's isProUser downstream, and forwards null when the
 * user is null.
 */
package pdb.app.user.irl

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

private class ProStatusFlowCollector(private val collector: FlowCollector<Boolean?>) :
        FlowCollector<UserInfo?> {

    override suspend fun emit(value: UserInfo?) {
        collector.emit(value?.isProUser)
    }
}
