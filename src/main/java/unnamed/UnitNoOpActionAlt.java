/*
 * Same do-nothing Function0 returning Unit as UnitNoOpAction; its INSTANCE is the builder callback
 * on the path that applies content functions.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

public final class UnitNoOpActionAlt extends Lambda implements Function0 {
   public static final UnitNoOpActionAlt INSTANCE = new UnitNoOpActionAlt();

   public UnitNoOpActionAlt() {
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
