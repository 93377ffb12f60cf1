/*
 * Ignores the received string and only marks the query as changed.
 */
package pdb.app.user.irl.feed

internal class SearchQueryChangedHandler(private val perf: FeedsPagerFragmentPerf) : (String) -> Unit {
    override fun invoke(onChanged: String) {
        perf.setQueryChanged()
    }
}
