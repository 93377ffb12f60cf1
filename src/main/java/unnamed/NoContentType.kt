/*
 * Content-type function that returns null for every item it is given.
 */
package unnamed

internal object NoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
