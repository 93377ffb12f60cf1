/*
 * Another stateless singleton callback: each call returns true and changes nothing else.
 */
package pdb.app.inbox.friends

private object AlwaysTrueSupplierTwo : () -> Boolean {
    override fun invoke(): Boolean {
        return true
    }
}
