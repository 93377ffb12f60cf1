/*
 * Parses protocol-buffer-style messages from streams in two layers. The partial methods decode
 * bytes into a message, and the public parse methods then require the result to be initialized.
 * parseDelimitedFrom reads a varint length prefix and gives parsePartialFrom a stream limited to
 * that many bytes, so only one message is consumed. Failures leave through sneakyThrow, which
 * rethrows checked exceptions without a throws clause.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

public abstract class AbstractMessageParser implements MessageParser {

    public static final ProtoExtensionRegistry EMPTY_REGISTRY = ProtoExtensionRegistry.empty();

    /**
     * A null message passes through unchanged, which is how an exhausted delimited stream yields
     * null. An uninitialized message raises an exception that carries it, and the catch rethrows
     * that same exception unchanged.
     */
    public final ProtoMessage checkMessageInitialized(ProtoMessage message) {
        try {
            if (message == null || message.isInitialized()) {
                return message;
            }
            throw newUninitializedMessageException(message).asInvalidProtocolBufferException().setUnfinishedMessage(message);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final UninitializedMessageError newUninitializedMessageException(ProtoMessage message) {
        // Messages of the shared base type build their own error; any other message gets the
        // generic one.
        return message instanceof AbstractProtoMessage ? ((AbstractProtoMessage) message).newUninitializedMessageException() : new UninitializedMessageError(message);
    }

    @Override
    public ProtoMessage parseDelimitedFrom(InputStream inputStream, ProtoExtensionRegistry registry) {
        return checkMessageInitialized(parsePartialDelimitedFrom(inputStream, registry));
    }

    @Override
    public ProtoMessage parseFrom(InputStream inputStream, ProtoExtensionRegistry registry) throws InvalidProtoException {
        return checkMessageInitialized(parsePartialFrom(inputStream, registry));
    }

    public ProtoMessage parsePartialDelimitedFrom(InputStream inputStream, ProtoExtensionRegistry registry) {
        try {
            int size;
            try {
                int read = inputStream.read();
                // -1 means the stream ended before any length prefix, and that is reported as null
                // rather than as an error.
                if (read == -1) {
                    return null;
                }
                // The byte already read is passed in so the varint decoder continues from it.
                size = CodedInput.readVarint32(read, inputStream);
            } catch (IOException e) {
                throw new InvalidProtoException(e.getMessage());
            }
            // Limiting the stream to size bytes stops parsing at the end of this message.
            return parsePartialFrom(new AbstractProtoMessage.ProtoBuilder.BoundedInputStream(inputStream, size), registry);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public ProtoMessage parsePartialFrom(InputStream inputStream, ProtoExtensionRegistry registry) throws InvalidProtoException {
        CodedInput input = CodedInput.fromStream(inputStream);
        ProtoMessage message = (ProtoMessage) readMessage(input, registry);
        try {
            // On failure the partly built message is attached to the exception before it
            // propagates.
            input.checkLastTag(0);
            return message;
        } catch (InvalidProtoException e) {
            throw e.setUnfinishedMessage(message);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
