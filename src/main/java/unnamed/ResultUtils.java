/*
 * Converts between Kotlin Result values and coroutine completion states. A failure becomes a
 * CompletedExceptionally holding its cause, and recoverResult turns that back into a failed Result
 * while wrapping any other state as a success.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.coroutines.Continuation;
import kotlin.ResultKt;

public abstract class ResultUtils {
   public static final Object mapResult(Object result, Function1 transform) {
      Throwable failure = Result2.exceptionOrNull_impl(result);
      if (failure == null) {
         // A success with a transform becomes a CompletedWithCancellation pairing value and
         // transform; without one the raw value is returned.
         result = transform == null ? result : new CompletedWithCancellation(result, transform);
         return result;
      } else {
         return new CompletedExceptionally(failure, false, 2, null);
      }
   }

   public static final Object wrapFailure(Object result, CancellableContinuation caller) {
      Throwable failure = Result2.exceptionOrNull_impl(result);
      return failure != null ? new CompletedExceptionally(failure, false, 2, null) : result;
   }

   public static final Object recoverResult(Object state, Continuation continuation) {
      return state instanceof CompletedExceptionally ? Result2.constructor_impl(ResultKt.createFailure(((CompletedExceptionally)state).cause)) : Result2.constructor_impl(state);
   }

   /**
    * Bit 0 of mask means transform was not given, so e.g. mask 1 replaces any passed transform
    * with null.
    */
   public static Object mapResult$default(Object result, Function1 transform, int mask, Object marker) {
      return mapResult(result, (mask & 1) != 0 ? null : transform);
   }
}
