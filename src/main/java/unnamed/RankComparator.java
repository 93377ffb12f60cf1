/*
 * Sorts RankedItem objects by descending rank by subtracting the first rank from the second, so
 * rank 5 comes before rank 2.
 */
package unnamed;

import java.util.Comparator;

public final class RankComparator implements Comparator {
    public static final RankComparator INSTANCE = new RankComparator();

    @Override
    public final int compare(Object obj, Object obj2) {
        RankedItem rankedItem = (RankedItem) obj;
        return ((RankedItem) obj2).rank - rankedItem.rank;
    }
}
