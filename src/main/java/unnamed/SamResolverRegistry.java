/*
 * Keeps the given samWithReceiverResolvers and a MemoizedCache taken from storageManager.c() at
 * construction; both fields are final and set only here.
 */
package unnamed;

public final class SamResolverRegistry implements hd5 {
    public final Iterable samWithReceiverResolvers;
    public final MemoizedCache resolverCache;

    public SamResolverRegistry(jw5 storageManager, Iterable samWithReceiverResolvers) {
        ow2.i(storageManager, "storageManager");
        ow2.i(samWithReceiverResolvers, "samWithReceiverResolvers");
        this.samWithReceiverResolvers = samWithReceiverResolvers;
        this.resolverCache = storageManager.c();
    }
}
