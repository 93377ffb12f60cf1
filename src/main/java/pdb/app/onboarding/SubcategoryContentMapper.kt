/*
 * Maps a grid index to its item's content type; a bad index throws.
 */
package pdb.app.onboarding

internal class SubcategoryContentMapper(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
