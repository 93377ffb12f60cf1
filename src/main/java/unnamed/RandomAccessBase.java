/*
 * Abstract h2 subclass that adds the RandomAccess marker and the yj4 contract.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class RandomAccessBase extends h2 implements RandomAccess, yj4 {
}
