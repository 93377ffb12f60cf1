/*
 * Holds a value that only the thread that built it may read. On any other thread hasValue is false
 * and getValue throws IllegalStateException.
 */
package unnamed;

public class ThreadConfinedValue {
   public final Object value;
   public final Thread ownerThread;

   public ThreadConfinedValue(Object value) {
      this.value = value;
      this.ownerThread = Thread.currentThread();
   }

   public Object getValue() {
      if (this.hasValue()) {
         return this.value;
      } else {
         throw new IllegalStateException("No value in this thread (hasValue should be checked before)");
      }
   }

   public boolean hasValue() {
      Thread owner = this.ownerThread;
      Thread current = Thread.currentThread();
      boolean result = true;
      // Compares thread identity, so any thread other than the creator, such as a pool worker,
      // gets false.
      if (owner != current) {
         result = false;
      }

      return result;
   }
}
