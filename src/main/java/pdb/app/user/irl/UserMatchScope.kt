/*
 * Gives each instance its own coroutine scope, named with a random id, that runs on the main
 * thread immediately when already there.
 */
package pdb.app.user.irl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineName
import unnamed.createJob
import unnamed.defaultContextElement
import unnamed.randomUuid
import kotlin.coroutines.CoroutineContext

class UserMatchScope : CoroutineScope {
    override val coroutineContext: CoroutineContext =
        CoroutineName(randomUuid()) + createJob() + Dispatchers.Main.immediate + defaultContextElement()
}
