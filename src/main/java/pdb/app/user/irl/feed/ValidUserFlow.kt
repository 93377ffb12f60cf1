/*
 * Wraps an upstream user flow so each collected user goes through ValidUserFilter before reaching
 * the nullable-typed collector.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.repo.user.UserInfo

class ValidUserFlow(private val upstream: Flow<UserInfo>) : Flow<UserInfo?> {
    override suspend fun collect(collector: FlowCollector<UserInfo?>) {
        upstream.collect(ValidUserFilter(collector))
    }
}
