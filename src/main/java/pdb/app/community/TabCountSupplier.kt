/*
 * Returns the size of the held list each time it is invoked.
 */
package pdb.app.community

class TabCountSupplier(
    private val source: List<String>
) : () -> Int {
    override fun invoke(): Int {
        return source.size
    }
}
