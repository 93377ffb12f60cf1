/*
 * Turns a flow of UserConfigs into a flow of their urlConfig values by wrapping each collector in
 * a UserConfigCollector.
 */
package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs
import pdb.app.network.UserUrlConfig

class UserConfigFlow(
    private val flow: Flow<UserConfigs>
) : Flow<UserUrlConfig?> {
    override suspend fun collect(collector: FlowCollector<UserUrlConfig?>) {
        flow.collect(UserConfigCollector(collector))
    }
}
