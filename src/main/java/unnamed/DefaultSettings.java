/*
 * Builder for SettingsMessage that starts from its default instance.
 */
package unnamed;

public final class DefaultSettings extends MessageBuilder implements MessageOrBuilder {
    public DefaultSettings(SettingsMessageToken token) {
        super(SettingsMessage.getDefaultInstance());
    }
}
