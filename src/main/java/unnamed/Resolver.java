/*
 * Resolves outputs by id and type; DEFAULT is one instance shared by every user of the interface.
 */
package unnamed;

public interface Resolver {

    public static final Resolver DEFAULT = new DefaultResolver();

    void reset();

    ResolvedOutput resolve(int id, int type);

    void register(ResolverEntry entry);
}
