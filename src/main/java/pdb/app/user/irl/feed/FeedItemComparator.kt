/*
 * Orders feed items by ascending getIndex() value, for sorting lists of FeedItem.
 */
package pdb.app.user.irl.feed

class FeedItemComparator : Comparator<FeedsPagerFragmentPerf.FeedItem> {
    override fun compare(o1: FeedsPagerFragmentPerf.FeedItem, o2: FeedsPagerFragmentPerf.FeedItem): Int {
        return compareValues(o1.getIndex(), o2.getIndex())
    }
}
