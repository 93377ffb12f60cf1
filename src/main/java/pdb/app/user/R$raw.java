/*
 * Holds a single int identifier for the raw resource bg_connect.
 */
package pdb.app.user;

public final class R$raw {
    public static final int bg_connect = 2131951619;

    private R$raw() {
    }
}
