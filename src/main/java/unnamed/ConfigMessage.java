/*
 * A message with name, description, mode and config fields, whose bitField records which of them
 * were set. Static setters write a given instance in place. dynamicMethod answers numbered
 * requests from LiteMessage. The static block registers the shared default instance before any
 * use.
 */
package unnamed;

public final class ConfigMessage extends LiteMessage implements LiteMessageOrBuilder {
    private static final ConfigMessage DEFAULT_INSTANCE;
    private int bitField;
    private ConfigValue config;
    private String name = "";
    private String description = "";
    private int mode;

    static {
        ConfigMessage configMessage = new ConfigMessage();
        DEFAULT_INSTANCE = configMessage;
        LiteMessage.registerDefaultInstance(ConfigMessage.class, configMessage);
    }

    public static ConfigMessageBuilder newBuilder() {
        return (ConfigMessageBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    public static ConfigMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * name.getClass() throws NullPointerException on null before anything changes. Presence bits
     * are name 2, config 8 and mode 1, so setting name and mode gives bitField 3.
     */
    public static void setName(ConfigMessage configMessage, String name) {
        name.getClass();
        configMessage.bitField |= 2;
        configMessage.name = name;
    }

    public static void setConfig(ConfigMessage configMessage, ConfigValue config) {
        config.getClass();
        configMessage.config = config;
        configMessage.bitField |= 8;
    }

    public static void setMode(ConfigMessage configMessage, int mode) {
        configMessage.mode = mode;
        configMessage.bitField |= 1;
    }

    @Override
    public final Object dynamicMethod(int methodId, Object arg0, Object arg1) {
        // methodId 1 returns byte 1, 3 the field layout built on the default instance, 4 a new
        // empty message, 5 a new builder and 6 the shared default. 2 and any other id return null.
        int index = methodId - 1;
        if (index == 0) {
            return (byte) 1;
        }
        if (index == 2) {
            return LiteMessage.newMessageInfo(DEFAULT_INSTANCE, "", new Object[]{"", "", ModeVerifier.VERIFIER, "", "", ""});
        }
        if (index == 3) {
            return new ConfigMessage();
        }
        if (index == 4) {
            return new ConfigMessageBuilder(null);
        }
        if (index == 5) {
            return DEFAULT_INSTANCE;
        }
        return null;
    }
}
