package unnamed;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public class LazyTypeValue extends ConstantValueBase {
   public final Function1 computeType;

   /**
    * Constant list value whose type is produced by computeType for a given module.
    */
   public LazyTypeValue(List value, Function1 computeType) {
      super(value);
      Intrinsics.checkNotNullParameter(value, "value");
      Intrinsics.checkNotNullParameter(computeType, "computeType");
      this.computeType = computeType;
   }

   @Override
   public KotlinType getType(BuiltInsProvider module) {
      Intrinsics.checkNotNullParameter(module, "module");
      // Not cached: computeType runs again on every call.
      KotlinType type = (KotlinType)this.computeType.invoke(module);
      // remains of a check that the computed type is an array type; the last result is not used
      if (!BuiltIns.isArray(type) && !BuiltIns.isPrimitiveArray(type)) {
         BuiltIns.isUnsignedArrayType(type);
      }

      return type;
   }
}
