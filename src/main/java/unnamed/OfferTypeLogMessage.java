/*
 * Singleton log message that, only when invoked, reads the subscriptionOfferType remote config
 * entry as a string and prefixes it with a fixed marker.
 */
package unnamed;

public final class OfferTypeLogMessage extends LambdaBase implements NoArgFunction {
    public static final OfferTypeLogMessage INSTANCE = new OfferTypeLogMessage();

    @Override
    public final String invoke() {
        return "XXXX  " + RemoteConfigAccess.entryOf(RemoteConfigAccess.configOf(AppContextHolder.INSTANCE), "subscriptionOfferType").asString();
    }

    public OfferTypeLogMessage() {
        super(0);
    }
}
