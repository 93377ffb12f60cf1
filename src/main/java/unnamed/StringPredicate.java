/*
 * Single-method test that returns a boolean for a given string.
 */
package unnamed;

public interface StringPredicate {
    boolean test(String string);
}
