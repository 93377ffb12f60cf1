/*
 * Builder for ConfigMessage. Each setter calls ensureMutable before writing through to instance,
 * and returns this so that calls can be chained.
 */
package unnamed;

public final class ConfigBuilder extends LiteMessageBuilder implements LiteMessageOrBuilder {
    public ConfigBuilder(BuilderToken token) {
        super(ConfigMessage.getDefaultInstance());
    }

    public final ConfigBuilder setEnabled(boolean enabled) {
        ensureMutable();
        ConfigMessage.setEnabled((ConfigMessage) this.instance, enabled);
        return this;
    }

    public final ConfigBuilder setVersion(int version) {
        ensureMutable();
        ConfigMessage.setVersion((ConfigMessage) this.instance, version);
        return this;
    }
}
