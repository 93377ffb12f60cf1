/*
 * Tests whether a class descriptor passes DescriptorChecks.isEligible and whether the FqName
 * derived from its ClassId is in the holder's name set.
 */
package unnamed;

import kotlin.collections.CollectionsKt;

import kotlin.jvm.internal.Intrinsics;

public abstract class ScopeChecks {
   public static final boolean hasMatchingDescriptor(FqNameSetHolder holder, ClassDescriptor classDescriptor) {
      Intrinsics.checkNotNullParameter(holder, "<this>");
      Intrinsics.checkNotNullParameter(classDescriptor, "classDescriptor");
      if (DescriptorChecks.isEligible(classDescriptor)) {
         Iterable fqNames = (Iterable)holder.getFqNames();
         ClassId classId = ClassIdLookup.classIdOf(classDescriptor);
         // Without a ClassId, null is searched for, so the result is true only if the set holds
         // null.
         if (CollectionsKt.contains(fqNames, classId != null ? classId.toFqName() : null)) {
            return true;
         }
      }

      return false;
   }
}
