/*
 * Creates a flexible type only for the id "kotlin.jvm.PlatformType": a MarkedFlexibleType when the
 * proto carries the flexibleUpperBound extension, otherwise FlexibleTypes.create. Any other id
 * gives an error type that records the id and both bounds as text.
 */
package unnamed;

public final class FlexibleTypeCreator implements FlexibleTypeFactory {
   /**
    * Holds no state, so this one shared instance serves every caller.
    */
   public static final FlexibleTypeCreator INSTANCE = new FlexibleTypeCreator();

   @Override
   public ResolvedType create(
         final ProtoType proto,
         final String flexibleId,
         final BoundType lowerBound,
         final BoundType upperBound) {
      NullChecks.requireParameter(proto, "proto");
      NullChecks.requireParameter(flexibleId, "flexibleId");
      NullChecks.requireParameter(lowerBound, "lowerBound");
      NullChecks.requireParameter(upperBound, "upperBound");
      if (NullChecks.equal(flexibleId, "kotlin.jvm.PlatformType")) {
         return (ResolvedType)(proto.hasExtension(ProtoBufExtensions.flexibleUpperBound) ? new MarkedFlexibleType(lowerBound, upperBound) : FlexibleTypes.create(lowerBound, upperBound));
      } else {
         return ErrorTypeFactory.create(ErrorTypes.ERROR_FLEXIBLE_TYPE, flexibleId, lowerBound.toString(), upperBound.toString());
      }
   }
}
