/*
 * Delegates each call to blockSeeMore and returns its nullable result unchanged.
 */
package pdb.app.user.irl.feed

class SeeMoreMapper(private val blockSeeMore: (Int) -> Int?) : (Int) -> Int? {
    override fun invoke(value: Int): Int? {
        return blockSeeMore(value)
    }
}
