/*
 * Content-type callback that maps every item to null, so all items share one type.
 */
package unnamed

object NullItemContent : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
