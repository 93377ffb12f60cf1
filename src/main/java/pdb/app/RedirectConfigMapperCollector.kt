/*
 * Maps each UserConfigs value to its redirectToLite field; any other value type makes the cast
 * throw.
 */
package pdb.app

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class RedirectConfigMapperCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit((value as UserConfigs).redirectToLite)
    }
}
