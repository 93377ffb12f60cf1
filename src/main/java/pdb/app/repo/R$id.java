/*
 * Fixed integer view identifiers held as constants; the private constructor blocks instances.
 */
package pdb.app.repo;

public final class R$id {

    public static final int ivCover = 2131362557;

    public static final int mentionRoot = 2131362996;

    public static final int tvUsername = 2131363871;

    private R$id() {
    }
}
