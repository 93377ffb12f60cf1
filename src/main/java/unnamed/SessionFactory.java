/*
 * Single-method factory that produces a Session on each create call.
 */
package unnamed;

public interface SessionFactory {
    Session create();
}
