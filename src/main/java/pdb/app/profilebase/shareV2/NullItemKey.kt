/*
 * Key function that maps every item to null, whatever it is.
 */
package pdb.app.profilebase.shareV2

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

object NullItemKey : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? = null
}
