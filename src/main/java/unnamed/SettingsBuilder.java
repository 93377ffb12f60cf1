/*
 * Builder for ProtoMessage that starts from the default instance. Each setter calls ensureMutable
 * before writing to the built instance and returns this for chaining.
 */
package unnamed;

public final class SettingsBuilder extends ProtoBuilder implements ProtoReadable {
    public SettingsBuilder(BuilderToken token) {
        super(ProtoMessage.getDefaultInstance());
    }

    public final SettingsBuilder setSourceId(SourceValue value) {
        ensureMutable();
        ProtoMessage.setData((ProtoMessage) this.instance, value);
        return this;
    }

    public final SettingsBuilder setSourceType(SourceKind value) {
        ensureMutable();
        ProtoMessage.setPolicy((ProtoMessage) this.instance, value);
        return this;
    }
}
