/*
 * Groups custom attributes per view: each int array lists attribute ids, and each Name_attr
 * constant is an index into its array.
 */
package pdb.app.common;

public final class R$styleable {
    public static final int UsernameView_UVIconBgColor = 0;
    public static final int UsernameView_UVIconSize = 1;
    public static final int UsernameView_UVShowOnlineTime = 2;
    public static final int VotesView_showLikeTextIfEmpty = 0;
    public static final int VotesView_voteIconSize = 1;
    public static final int VotesView_voteInActiveColor = 2;
    public static final int VotesView_votePaddingBottom = 3;
    public static final int VotesView_votePaddingTop = 4;
    public static final int VotesView_votePercentTextSize = 5;
    public static final int VotesView_voteTextSize = 6;
    /**
     * Example: UsernameView_UVShowOnlineTime is 2, and UsernameView[2] equals
     * R$attr.UVShowOnlineTime. Reordering an array without its indices breaks this match.
     */
    public static final int[] UsernameView = new int[]{2130968579, 2130968580, 2130968581};
    public static final int[] VotesView = new int[]{2130969858, 2130970240, 2130970241, 2130970242, 2130970243, 2130970244, 2130970245};

    private R$styleable() {
    }
}
