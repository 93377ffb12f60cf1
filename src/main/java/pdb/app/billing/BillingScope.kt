package pdb.app.billing

import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import unnamed.q92
import unnamed.w16
import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

class BillingScope : CoroutineScope {
    /**
     * Later elements in the plus chain replace earlier ones that have the same context key.
     */
    val context = CoroutineName("BillingV2").plus(w16.b()).plus(Dispatchers.Main.immediate).plus(q92.a())
    override val coroutineContext: CoroutineContext
        get() = context
}
