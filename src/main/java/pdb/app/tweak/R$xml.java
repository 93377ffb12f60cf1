/*
 * Holds the id of one XML resource, root_preferences.
 */
package pdb.app.tweak;

public final class R$xml {
    public static final int root_preferences = 2132279305;

    private R$xml() {
    }
}
