/*
 * Integer ids for the custom view attributes of the common module, held as static constants in a
 * class that cannot be instantiated.
 */
package pdb.app.common;

public final class R$attr {
    /**
     * The first three values reappear, in this order, as the UsernameView array in R$styleable,
     * and the last seven as the VotesView array.
     */
    public static final int UVIconBgColor = 2130968579;
    public static final int UVIconSize = 2130968580;
    public static final int UVShowOnlineTime = 2130968581;
    public static final int showLikeTextIfEmpty = 2130969858;
    public static final int voteIconSize = 2130970240;
    public static final int voteInActiveColor = 2130970241;
    public static final int votePaddingBottom = 2130970242;
    public static final int votePaddingTop = 2130970243;
    public static final int votePercentTextSize = 2130970244;
    public static final int voteTextSize = 2130970245;

    private R$attr() {
    }
}
