/*
 * A fluent builder: the three setters return the builder for chaining, and build() produces a
 * MessageComponent.
 */
package unnamed;

public interface MessageBuilder extends BaseBuilder {
    MessageComponent build();

    MessageBuilder setOptions(OptionsParams options);

    MessageBuilder setRequest(RequestParams request);

    MessageBuilder setSettings(SettingsParams settings);
}
