/*
 * Wraps a lambda as a Function1, forwarding each index unchanged to blockSeeMore.
 */
package pdb.app.user.irl.feed

class BlockSeeMoreMapper(private val blockSeeMore: (Int) -> Int) : Function1<Int, Int> {
    override fun invoke(index: Int): Int {
        return blockSeeMore(index)
    }
}
