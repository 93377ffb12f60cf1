/*
 * Builder for Listing messages, seeded with Listing's shared default instance.
 */
package unnamed;

public final class ListingBuilder extends LiteMessageBuilder implements LiteMessageOrBuilder {
    public ListingBuilder(BuilderToken token) {
        super(Listing.getDefaultInstance());
    }
}
