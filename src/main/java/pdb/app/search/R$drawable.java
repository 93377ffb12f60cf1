/*
 * Holds the int resource id of one search drawable; the private constructor stops instances.
 */
package pdb.app.search;

public final class R$drawable {
    public static final int fg_home_search = 2131231281;

    private R$drawable() {
    }
}
