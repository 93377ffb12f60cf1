/*
 * Provides the two hooks of CatchingFutureBase: one casts the stored function to FallbackFunction
 * and applies it to the cause, the other completes the future with a value.
 */
package unnamed;

public final class RecoveringFuture extends CatchingFutureBase {
   public RecoveringFuture(InputFuture input, Class exceptionType, FallbackFunction fallback) {
      super(input, exceptionType, fallback);
   }

   @Override
   public final Object applyFallback(Object function, Throwable cause) {
      return ((FallbackFunction)function).apply(cause);
   }

   @Override
   public final void setResult(Object newValue) {
      this.complete(newValue);
   }
}
