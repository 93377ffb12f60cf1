/*
 * Passes a value downstream only when it equals true; false, null and non-Boolean values are
 * dropped.
 */
package pdb.app

import kotlinx.coroutines.flow.FlowCollector

class RedirectFilterCollector(
    private val downstream: FlowCollector<Any?>,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (value == true) {
            downstream.emit(value)
        }
    }
}
