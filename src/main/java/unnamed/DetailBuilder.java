/*
 * Builder for Detail messages, seeded with Detail's shared default instance.
 */
package unnamed;

public final class DetailBuilder extends LiteMessageBuilder implements LiteMessageOrBuilder {
    public DetailBuilder(BuilderToken token) {
        super(Detail.getDefaultInstance());
    }
}
