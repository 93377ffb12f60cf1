/*
 * Mutable flags, timestamp and value tied to a StateSource; calling getClass rejects a null source
 * with NullPointerException.
 */
package unnamed;

public final class StateHolder2 {
   public final StateSource source;
   public int flags;
   public long timestamp;
   public Object value;

   public StateHolder2(StateSource source) {
      source.getClass();
      this.source = source;
   }
}
