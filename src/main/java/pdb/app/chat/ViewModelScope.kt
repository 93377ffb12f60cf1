/*
 * Coroutine scope named by the given string that runs on Dispatchers.Main.immediate. Its
 * SupervisorJob keeps one child's failure from cancelling the other children.
 */
package pdb.app.chat

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext
import unnamed.scopeContextElement

class ViewModelScope(string: String) : CoroutineScope {
    override val coroutineContext: CoroutineContext =
        CoroutineName(string) +
                SupervisorJob() +
                Dispatchers.Main.immediate + scopeContextElement()
}
