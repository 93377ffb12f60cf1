/*
 * Forwards only values whose ValuePair first element is non-null; any value that is not a
 * ValuePair makes the cast throw.
 */
package pdb.app.billing

import kotlinx.coroutines.flow.FlowCollector
import unnamed.ValuePair

class FirstNonNullCollector(private val downstream: FlowCollector<Any?>) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if ((value as ValuePair<Any?, Any?>).first != null) {
            downstream.emit(value)
        }
    }
}
