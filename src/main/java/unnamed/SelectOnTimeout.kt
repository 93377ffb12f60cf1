/*
 * Provides a select clause that fires after a timeout. createClause wraps register, which the
 * select calls during registration; register either selects at once for a non-positive time or
 * schedules a timer through the context's delay.
 */
package unnamed

import kotlinx.coroutines.delay
import kotlinx.coroutines.selects.RegistrationFunction
import kotlinx.coroutines.selects.SelectClause0
import kotlinx.coroutines.selects.SelectClause0Impl
import kotlinx.coroutines.selects.SelectImplementation
import kotlinx.coroutines.selects.SelectInstance

internal class SelectOnTimeout(private val timeMillis: Long) {

    fun createClause(): SelectClause0 {
        return SelectClause0Impl(
            clauseObject = this,
            regFunc = SelectOnTimeout::register as RegistrationFunction
        )
    }

    private fun register(select: SelectInstance<*>, ignoredParam: Any?) {
        // trySelect only succeeds if no other clause has already won the select.
        val timeOutAction = Runnable { select.trySelect(this@SelectOnTimeout, Unit) }
        if (timeMillis <= 0) { // timed out immediately
            // A zero or negative time selects this clause during registration, with no timer.
            select.selectInRegistrationPhase(Unit)
            return
        }
        // schedule
        val context = (select as SelectImplementation<*>).context
        val disposableHandle = context.delay.invokeOnTimeout(timeMillis, timeOutAction, context)
        // clean up the timer if selection was complete
        select.disposeOnCompletion(disposableHandle)
    }
}
