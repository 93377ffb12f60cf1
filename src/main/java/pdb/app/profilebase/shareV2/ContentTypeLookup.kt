package pdb.app.profilebase.shareV2

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

// Resolves the content type for the item at the given list index.
class ContentTypeLookup(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    /**
     * Index must lie within items, or the list lookup throws.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}
