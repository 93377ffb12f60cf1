/*
 * A MessageBuilder that starts from WrappedMessage's default instance.
 */
package unnamed;

public final class WrappedSource extends MessageBuilder implements MessageView {
    public WrappedSource(BuilderAccessMarker marker) {
        super(WrappedMessage.getDefaultInstance());
    }
}
