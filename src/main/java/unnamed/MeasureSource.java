/*
 * Message builder that starts from the default MeasureMessage instance.
 */
package unnamed;

public final class MeasureSource extends MessageBuilder implements MessageBuilderContract {
   public MeasureSource(AccessMarker marker) {
      super(MeasureMessage.defaultInstance());
   }
}
