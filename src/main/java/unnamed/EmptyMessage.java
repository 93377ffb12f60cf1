/*
 * A message with only a bit field, sharing one registered default instance. parseFrom hands that
 * default and the registry to LiteMessage.parseFrom. dynamicMethod follows the same id numbering
 * as ConfigMessage.
 */
package unnamed;

public final class EmptyMessage extends LiteMessage implements LiteMessageOrBuilder {
    private static final EmptyMessage DEFAULT_INSTANCE;
    private int bitField;

    static {
        EmptyMessage emptyMessage = new EmptyMessage();
        DEFAULT_INSTANCE = emptyMessage;
        LiteMessage.registerDefaultInstance(EmptyMessage.class, emptyMessage);
    }

    public static EmptyMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Returns the shared default rather than a new object, so every caller gets the same instance.
     */
    public static EmptyMessage newInstance() {
        return DEFAULT_INSTANCE;
    }

    public static EmptyMessage parseFrom(ByteData data, ExtensionRegistry registry) {
        return (EmptyMessage) LiteMessage.parseFrom(DEFAULT_INSTANCE, data, registry);
    }

    @Override
    public final Object dynamicMethod(int methodId, Object arg0, Object arg1) {
        int index = methodId - 1;
        if (index == 0) {
            return (byte) 1;
        }
        if (index == 2) {
            return LiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{""});
        }
        if (index == 3) {
            return new EmptyMessage();
        }
        if (index == 4) {
            return new EmptyMessageBuilder(null);
        }
        if (index == 5) {
            return DEFAULT_INSTANCE;
        }
        return null;
    }

    /**
     * Returns the raw presence bits, which are 0 on the default instance.
     */
    public final int getValue() {
        return this.bitField;
    }
}
