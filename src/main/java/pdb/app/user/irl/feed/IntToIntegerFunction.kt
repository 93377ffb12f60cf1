/*
 * Function object that forwards its argument to blockSeeMore and returns the nullable result
 * unchanged.
 */
package pdb.app.user.irl.feed

class IntToIntegerFunction(private val blockSeeMore: (Int) -> Int?) : (Int) -> Int? {
    override fun invoke(it: Int): Int? {
        return blockSeeMore(it)
    }
}
