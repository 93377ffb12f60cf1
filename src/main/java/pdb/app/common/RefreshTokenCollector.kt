package pdb.app.common

import kotlinx.coroutines.flow.FlowCollector
import unnamed.AppLogger

internal class RefreshTokenCollector(private val context: UserContext) : FlowCollector<String> {
    /**
     * Any emitted token ends the refreshing state.
     */
    override suspend fun emit(value: String) {
        context.setRefreshing(false)
        // The token value itself is kept out of the log.
        AppLogger.info("UserContext", "refreshToken with ***")
    }
}
