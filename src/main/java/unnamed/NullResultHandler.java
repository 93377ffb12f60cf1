/*
 * Result sink that discards its input. handleMessage returns null, while handleResult and complete
 * return UnitResult.INSTANCE, and the continuation is not used.
 */
package unnamed;

public final class NullResultHandler implements ResultSink {

    public static final NullResultHandler INSTANCE = new NullResultHandler();

    @Override
    public Object handleMessage(String text, ContinuationHandle continuation) {
        return null;
    }

    @Override
    public Object handleResult(ResultPayload payload, ContinuationHandle continuation) {
        return UnitResult.INSTANCE;
    }

    @Override
    public Object complete(ContinuationHandle continuation) {
        return UnitResult.INSTANCE;
    }
}
