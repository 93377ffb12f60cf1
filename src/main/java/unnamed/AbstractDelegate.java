/*
 * Empty abstract base whose subclasses take on the wy2 contract.
 */
package unnamed;

public abstract class AbstractDelegate implements wy2 {
}
