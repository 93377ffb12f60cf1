/*
 * Holds the dimension resource ids of the common module as int constants, in a class that cannot
 * be instantiated.
 */
package pdb.app.common;

public final class R$dimen {
    public static final int defaultItemSpace = 2131165332;
    public static final int feedEndMargin = 2131165392;
    public static final int user_item_cover_size = 2131166123;

    private R$dimen() {
    }
}
