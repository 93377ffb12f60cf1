/*
 * Client stream that does nothing. Every method ignores its arguments, isReady always reports
 * false, and the only visible effect is the "noop" label added to timeout insights. One shared
 * INSTANCE is enough, since the class keeps no state.
 */
package unnamed;

import java.io.InputStream;

public class NoOpStream implements ClientStreamHandle {
    public static final NoOpStream INSTANCE = new NoOpStream();

    @Override
    public void cancel(StreamStatus status) {
    }

    @Override
    public void setCompressor(MessageCompressor compressor) {
    }

    @Override
    public void request(int count) {
    }

    @Override
    public void setMaxInboundSize(int size) {
    }

    @Override
    public void setMaxOutboundSize(int size) {
    }

    @Override
    public void writeMessage(InputStream message) {
    }

    @Override
    public void flush() {
    }

    @Override
    public void optimizeForDirectExecutor() {
    }

    @Override
    public void setMessageCompression(boolean enabled) {
    }

    @Override
    public void setDeadline(CallDeadline deadline) {
    }

    @Override
    public boolean isReady() {
        // Always false, so a caller that waits for readiness before writing never sends anything.
        return false;
    }

    @Override
    public void setDecompressorRegistry(DecompressorSet decompressors) {
    }

    @Override
    public void setAuthority(String authority) {
    }

    @Override
    public void halfClose() {
    }

    @Override
    public void start(StreamListener listener) {
    }

    @Override
    public void appendTimeoutInsight(InsightBuilder insight) {
        // Labels this stream in timeout diagnostics so it can be told apart from a real one.
        insight.append("noop");
    }
}
