/*
 * Declares accessors for a first and a second value, left to subclasses.
 */
package unnamed;

public abstract class ObservedPair {
   public abstract PairFirst getFirst();

   public abstract PairSecond getSecond();
}
