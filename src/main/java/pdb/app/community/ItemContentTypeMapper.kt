/*
 * Adapts an item-based content-type function to index-based lookup; an out-of-range index makes
 * List.get throw.
 */
package pdb.app.community

class ItemContentTypeMapper(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<*>
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType.invoke(items.get(index))
    }
}
