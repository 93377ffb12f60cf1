/*
 * Predicate that is true when a feed item's getId() equals the given id.
 */
package pdb.app.user.irl.feed

class MatchesIdPredicate(private val id: String) : Function1<FeedsPagerFragmentPerf.FeedItem, Boolean> {
    override fun invoke(it: FeedsPagerFragmentPerf.FeedItem): Boolean {
        return it.getId() == id
    }
}
