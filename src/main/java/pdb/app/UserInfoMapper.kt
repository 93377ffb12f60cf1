/*
 * Wraps a flow so each value is mapped to onboarding data by UserInfoMapperCollector when
 * collected.
 */
package pdb.app

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UserInfoMapper(
    private val flow: Flow<Any?>,
) : Flow<Any?> {
    override suspend fun collect(collector: FlowCollector<Any?>) {
        flow.collect(UserInfoMapperCollector(collector))
    }
}
