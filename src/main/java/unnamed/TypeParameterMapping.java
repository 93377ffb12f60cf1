/*
 * Builds a substitution that replaces each declared type parameter of one class with a type
 * parameter of another, pairing them by position. Keys are the type constructors of the from
 * parameters. Values are type projections of the to parameters' default types, e.g. from Foo<T> to
 * Bar<U> maps T to U.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TypeParameterMapping {
   public static final TypeSubstitution buildTypeSubstitution(ClassDescriptor from, ClassDescriptor to) {
      Intrinsics.checkNotNullParameter(from, "from");
      Intrinsics.checkNotNullParameter(to, "to");
      // remains of a check that both classes declare the same number of type parameters
      from.getDeclaredTypeParameters().size();
      to.getDeclaredTypeParameters().size();
      TypeSubstitution.Factory factory = TypeSubstitution.FACTORY;
      List fromParameters = from.getDeclaredTypeParameters();
      Intrinsics.checkNotNullExpressionValue(fromParameters, "getDeclaredTypeParameters(...)");
      Iterable fromIterable = (Iterable)fromParameters;
      // The list is presized from the parameter count, falling back to 10 when the size is
      // unknown.
      Collection constructors = new ArrayList(IterableSizes.collectionSizeOrDefault(fromIterable, 10));

      for(TypeParameter parameter : (Iterable<TypeParameter>)fromIterable) {
         constructors.add(parameter.getTypeConstructor());
      }

      List toParameters = to.getDeclaredTypeParameters();
      Intrinsics.checkNotNullExpressionValue(toParameters, "getDeclaredTypeParameters(...)");
      Iterable toIterable = (Iterable)toParameters;
      Collection projections = new ArrayList(IterableSizes.collectionSizeOrDefault(toIterable, 10));

      for(TypeParameter parameter : (Iterable<TypeParameter>)toIterable) {
         SimpleKotlinType defaultType = parameter.getDefaultType();
         Intrinsics.checkNotNullExpressionValue(defaultType, "getDefaultType(...)");
         projections.add(TypeProjections.asTypeProjection(defaultType));
      }

      // zip stops at the shorter list, so extra parameters on either side are dropped, e.g. from
      // <A, B> and to <X> maps only A to X.
      return TypeSubstitution.Factory.createFromMap$default(factory, EmptyMaps.toMap((Iterable)CollectionsKt.zip(constructors, projections)), false, 2, null);
   }
}
