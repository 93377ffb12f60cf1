/*
 * A protocol buffer parse error whose text is fixed, whatever message is passed in.
 */
package unnamed;

public final class InvalidWireTypeException extends ProtocolBufferException {
    public InvalidWireTypeException(String message) {
        super("Protocol message tag had invalid wire type.");
    }
}
