package pdb.app.user.irl.feed

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs
import pdb.app.network.UserUrlConfig

// Forwards the URL config of each emitted UserConfigs.
class UserConfigCollector(
    private val collector: FlowCollector<UserUrlConfig?>
) : FlowCollector<UserConfigs> {
    override suspend fun emit(value: UserConfigs) {
        // Each upstream value produces exactly one emission, in order.
        collector.emit(value.urlConfig)
    }
}
