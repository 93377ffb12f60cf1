/*
 * Message carrying one int, built around a shared DEFAULT_INSTANCE registered with
 * ProtoMessageBase at class load; dispatch serves instances, builders and message info by
 * operation code.
 */
package unnamed;

public final class IntValueMessage extends ProtoMessageBase implements ProtoMessageView {
    private static final IntValueMessage DEFAULT_INSTANCE = new IntValueMessage();
    private int value_;

    static {
        // Static initializers run in textual order, so DEFAULT_INSTANCE is already non-null when
        // it is registered.
        ProtoMessageBase.registerDefault(IntValueMessage.class, DEFAULT_INSTANCE);
    }

    public static IntValueMessageBuilder newBuilder() {
        return (IntValueMessageBuilder) DEFAULT_INSTANCE.createBuilderInstance();
    }

    public static IntValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static IntValueMessage emptyInstance() {
        return DEFAULT_INSTANCE;
    }

    public final int getValue() {
        return this.value_;
    }

    public static void setValue(IntValueMessage messageProto, int value) {
        messageProto.value_ = value;
    }

    @Override
    public final Object dispatch(int i, Object obj, Object obj2) {
        // Codes are offset by one: 1 gives byte 1, 3 the message info, 4 a new empty message, 5 a
        // new builder, 6 the shared default; 2 and unknown codes give null.
        switch (i - 1) {
        case 0:
            return (byte) 1;
        case 2:
            return ProtoMessageBase.buildMessageInfo(DEFAULT_INSTANCE, "", new Object[]{""});
        case 3:
            return new IntValueMessage();
        case 4:
            return new IntValueMessageBuilder(null);
        case 5:
            return DEFAULT_INSTANCE;
        default:
            return null;
        }
    }
}
