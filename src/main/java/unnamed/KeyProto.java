/*
 * Lite protobuf message holding a key's name, material type and raw bytes. Fields are set only
 * through the static setters, which builders call. The single default instance is registered with
 * LiteMessage when the class loads. dynamicMethod answers the runtime's requests by number.
 */
package unnamed;

public final class KeyProto extends LiteMessage implements LiteMessageOrBuilder {
    private static final KeyProto DEFAULT_INSTANCE;
    private int keyMaterialType_;
    private String keyName_ = "";
    private ProtoBytes keyValue_ = ProtoBytes.EMPTY;

    static {
        KeyProto keyProto = new KeyProto();
        DEFAULT_INSTANCE = keyProto;
        LiteMessage.registerDefaultInstance(KeyProto.class, keyProto);
    }

    public static KeyProto getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static KeyProto emptyInstance() {
        return DEFAULT_INSTANCE;
    }

    public static KeyProtoBuilder newBuilder() {
        return (KeyProtoBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static void setKeyName(KeyProto keyProto, String keyName) {
        // getClass() throws NullPointerException on a null name before the field is written.
        keyName.getClass();
        keyProto.keyName_ = keyName;
    }

    public static void setKeyMaterialType(KeyProto keyProto, KeyMaterialType type) {
        // Stores the enum's number; getKeyMaterialType maps it back.
        keyProto.keyMaterialType_ = type.getNumber();
    }

    public static void setKeyValue(KeyProto keyProto, ProtoBytes keyValue) {
        keyValue.getClass();
        keyProto.keyValue_ = keyValue;
    }

    @Override
    public final Object dynamicMethod(int method, Object arg0, Object arg1) {
        // Requests are numbered from 1, so method 4 becomes index 3 and returns a new KeyProto.
        // Indexes 0, 2, 3, 4 and 5 are handled, and any other index returns null.
        int index = method - 1;
        if (index == 0) {
            return (byte) 1;
        }
        if (index == 2) {
            return LiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ""});
        }
        if (index == 3) {
            return new KeyProto();
        }
        if (index == 4) {
            return new KeyProtoBuilder(null);
        }
        if (index != 5) {
            return null;
        }
        return DEFAULT_INSTANCE;
    }

    public final KeyMaterialType getKeyMaterialType() {
        int type = this.keyMaterialType_;
        // Maps 0..4 to the named types; any other stored number, such as 7, falls through to null.
        KeyMaterialType materialType = type != 0 ? type != 1 ? type != 2 ? type != 3 ? type != 4 ? null : KeyMaterialType.REMOTE : KeyMaterialType.ASYMMETRIC_PUBLIC : KeyMaterialType.ASYMMETRIC_PRIVATE : KeyMaterialType.SYMMETRIC : KeyMaterialType.UNKNOWN_KEYMATERIAL;
        return materialType == null ? KeyMaterialType.UNRECOGNIZED : materialType;
    }

    public final String getKeyName() {
        return this.keyName_;
    }

    public final ProtoBytes getKeyValue() {
        return this.keyValue_;
    }
}
