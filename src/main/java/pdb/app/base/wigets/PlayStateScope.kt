/*
 * A coroutine scope whose context combines a new ScopeId from randomUuid, a job from createJob,
 * Dispatchers.Main.immediate and defaultContextElement. Coroutines launched on the main thread
 * therefore start without being dispatched again.
 */
package pdb.app.base.wigets

import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import unnamed.ScopeId
import unnamed.createJob
import unnamed.defaultContextElement
import unnamed.randomUuid

class PlayStateScope : CoroutineScope {
    override val coroutineContext: CoroutineContext =
        ScopeId(randomUuid)
            .plus(createJob())
            .plus(Dispatchers.Main.immediate)
            .plus(defaultContextElement())
}
