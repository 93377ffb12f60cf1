/*
 * Zero-argument Kotlin function that does nothing and returns Unit. Its shared INSTANCE is the
 * builder callback when no content functions apply.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

public final class UnitNoOpAction extends Lambda implements Function0 {
   public static final UnitNoOpAction INSTANCE = new UnitNoOpAction();

   public UnitNoOpAction() {
      super(0);
   }

   public final void invokeNoOp() {
   }

   @Override
   public Object invoke() {
      invokeNoOp();
      return Unit.INSTANCE;
   }
}
