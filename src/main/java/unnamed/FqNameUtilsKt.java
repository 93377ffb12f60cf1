/*
 * Appends one identifier segment to a qualified name. The plain form calls child on the name; the
 * unsafe form appends and then converts through toSafe. The first two methods just delegate, and
 * each checked form fails if the call it names returns null.
 */
package unnamed;

public abstract class FqNameUtilsKt {
   public static final QualifiedName childOfFqName(final QualifiedName $this$childOf, final String name) {
      return childOfFqNameChecked($this$childOf, name);
   }

   public static final QualifiedName childOfUnsafe(final UnsafeQualifiedName $this$childOf, final String name) {
      return childOfUnsafeToSafe($this$childOf, name);
   }

   public static final QualifiedName childOfFqNameChecked(final QualifiedName $this$childOfName, final String name) {
      final QualifiedName child = $this$childOfName.child(Identifier.identifier(name));
      NullChecks.requireValue(child, "child(...)");
      return child;
   }

   public static final QualifiedName childOfUnsafeToSafe(final UnsafeQualifiedName $this$childOfName, final String name) {
      final QualifiedName child = $this$childOfName.child(Identifier.identifier(name)).toSafe();
      NullChecks.requireValue(child, "toSafe(...)");
      return child;
   }
}
