/*
 * Collects the integer view ids used by the collections module's layouts, one static constant per
 * id name, in a class that cannot be instantiated.
 */
package pdb.app.collections;

/**
 * 收藏模块 View ID 常量类。
 */
public final class R$id {
    /**
     * appTopBar, stateLayout, tvContent and tvDesc hold the same values as the same names in
     * pdb.app.common.R$id, so either class finds the same view.
     */
    public static final int appTopBar = 2131361975;
    public static final int barContent = 2131362032;
    public static final int contentScroller = 2131362239;
    public static final int ivCover = 2131362557;
    public static final int ivLike = 2131362591;
    public static final int listStateLayout = 2131362746;
    public static final int removeFromCollection = 2131363205;
    public static final int rvCollectionItems = 2131363244;
    public static final int sortFilterLayout = 2131363409;
    public static final int sortFilterView = 2131363410;
    public static final int stateLayout = 2131363441;
    public static final int tvContent = 2131363653;
    public static final int tvDesc = 2131363668;
    public static final int tvFolderName = 2131363688;
    public static final int tvItem = 2131363716;
    public static final int tvItemCount = 2131363717;
    public static final int tvLike = 2131363728;
    public static final int tvLikeCount = 2131363729;
    public static final int tvLikes = 2131363731;
    public static final int tvResourceRemoved = 2131363815;
    public static final int tvUnknown = 2131363860;
    public static final int tvUpdate = 2131363865;
    public static final int tvUpdateTime = 2131363867;
    public static final int tvUsername = 2131363871;
    public static final int unknownLayout = 2131363915;

    /**
     * Private so the class serves only as a holder of constants.
     */
    private R$id() {
    }
}
