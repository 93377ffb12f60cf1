/*
 * Maps each incoming value to its selectedMainTab before passing it downstream; a value that is
 * not UserConfigs makes the cast throw.
 */
package pdb.app

import kotlinx.coroutines.flow.FlowCollector
import pdb.app.network.UserConfigs

class MainTabMapperCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        downstream.emit((value as UserConfigs).selectedMainTab)
    }
}
