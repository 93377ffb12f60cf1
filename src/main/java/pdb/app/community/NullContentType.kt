/*
 * Content-type function that ignores its argument and always returns null.
 */
package pdb.app.community

object NullContentType : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
