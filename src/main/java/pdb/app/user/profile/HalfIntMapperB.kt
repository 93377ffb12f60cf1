/*
 * Halves an Int with integer division, truncating toward zero: -5 gives -2.
 */
package pdb.app.user.profile

internal object HalfIntMapperB :
    Function1<Int, Int> {
    override fun invoke(value: Int): Int {
        return value / 2
    }
}
