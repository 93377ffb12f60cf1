/*
 * Declares an untyped two-argument function that returns an Object.
 */
package unnamed;

public interface BiObjectFunction {
    Object apply(Object obj, Object obj2);
}
