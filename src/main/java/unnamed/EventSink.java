/*
 * Receives messages and, in a separate call, the outcome of handling each one as a
 * ProcessingResult.
 */
package unnamed;

public interface EventSink extends StreamSource {
    void handleMessage(MessageContext context);

    void handleResult(Message message, ProcessingResult result, MessageContext context);

    enum ProcessingResult {
        PROCESSED,
        REFUSED,
        DROPPED,
        MISCARRIED
    }
}
