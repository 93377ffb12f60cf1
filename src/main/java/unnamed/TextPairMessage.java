/*
 * A lite protocol-buffer message with two string fields and a bit field. The runtime calls
 * dynamicMethod with an operation code to get a new instance, a builder, schema info, the shared
 * default instance or the shared parser.
 */
package unnamed;

public final class TextPairMessage extends LiteMessage implements LiteMessageView {
    public static TextPairMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    private int bitField;
    private String first = "";
    private String second = "";

    public final String getFirst() {
        return first;
    }
    public final String getSecond() {
        return second;
    }

    @Override
    public final Object dynamicMethod(int op, Object arg1, Object arg2) {
        // The op code is first mapped through an ordinal table, so the cases follow that table
        // rather than op itself, and op must be at least 1.
        switch (MethodSwitchMap.ORDINALS[op - 1]) {
            case 1:
                // Returns a new empty instance, separate from the shared default.
                return new TextPairMessage();
            case 2:
                return new Builder(null);
            case 3:
                Object[] objArr = {"", "", ""};
                return newMessageInfo(DEFAULT_INSTANCE, "", objArr);
            case 4:
                return DEFAULT_INSTANCE;
            case 5:
                // The parser is created lazily with double-checked locking on the class, and the
                // volatile field makes the published parser visible to other threads.
                MessageParser parser = PARSER;
                if (parser == null) {
                    synchronized (TextPairMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new LiteMessage.DefaultParser(DEFAULT_INSTANCE);
                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case 6:
                return (byte) 1;
            case 7:
                return null;
            default:
                // Any other mapped ordinal is rejected as unsupported.
                throw new UnsupportedOperationException();
        }
    }

    public TextPairMessage() {
    }

    public static final class Builder extends LiteMessage.Builder implements LiteMessageView {
        public Builder() {
            super(TextPairMessage.getDefaultInstance());
        }

        /**
         * Takes a marker argument that it ignores and delegates to the public constructor.
         */
        public Builder(MethodSwitchMap defaultConstructorMarker) {
            this();
        }
    }

    private static volatile MessageParser PARSER;

    static {
        // The static block creates the default before any dynamicMethod call can need it, and
        // registers it with the runtime under this class.
        TextPairMessage defaultInstance = new TextPairMessage();
        DEFAULT_INSTANCE = defaultInstance;
        registerDefaultInstance(TextPairMessage.class, defaultInstance);
    }

    private static final TextPairMessage DEFAULT_INSTANCE;
}
