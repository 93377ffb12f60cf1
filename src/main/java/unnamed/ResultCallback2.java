/*
 * Result listener that keeps a request tracker and a tag. onResult casts each result to
 * SessionResult, which throws ClassCastException for any other type.
 */
package unnamed;

public final class ResultCallback2 implements ResultListener {

    public final RequestTracker tracker;

    public final String tag;

    public ResultCallback2(RequestTracker tracker, String tag, long first, long second) {
        this.tracker = tracker;
        this.tag = tag;
    }

    @Override
    public final void onResult(CallbackResult obj) {
        SessionResult result = (SessionResult) obj;
    }
}
