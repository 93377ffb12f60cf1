/*
 * Provides a BillingV2-named scope on the immediate main dispatcher; its SupervisorJob keeps one
 * failing child from cancelling the others, and later context elements override earlier ones.
 */
package pdb.app.billing

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import unnamed.defaultCoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class BillingScope : CoroutineScope {
    val context = CoroutineName("BillingV2").plus(SupervisorJob()).plus(Dispatchers.Main.immediate).plus(defaultCoroutineContext())
    override val coroutineContext: CoroutineContext
        get() = context
}
