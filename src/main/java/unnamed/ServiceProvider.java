/*
 * Maps a Class to a TypeProvider and reports whether one exists.
 */
package unnamed;

public interface ServiceProvider {
    TypeProvider getProvider(Class cls);

    boolean hasProvider(Class cls);
}
