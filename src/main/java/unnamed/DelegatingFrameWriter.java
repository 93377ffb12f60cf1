/*
 * Base class for frame writers that forward every FrameSink call, with its arguments unchanged, to
 * a wrapped sink. Subclasses override only the calls they need to intercept or observe and inherit
 * plain forwarding for the rest. Nothing is buffered or reordered here, so frames reach the
 * delegate in the order they are written, and IOExceptions from the delegate propagate to the
 * caller as they are.
 */
package unnamed;

import java.io.IOException;
import java.util.List;

import okio.Buffer;

public abstract class DelegatingFrameWriter implements FrameSink {
    /**
     * The wrapped sink; it is fixed at construction and shared by every forwarding method.
     */
    public final FrameSink delegate;

    public DelegatingFrameWriter(FrameSink delegate) {
        // Rejects a null delegate up front, so no forwarding call can meet a null sink later.
        this.delegate = (FrameSink) Checks.checkNotNull(delegate, "delegate");
    }

    @Override
    public void ackSettings(ConnectionSettings settings) throws IOException {
        this.delegate.ackSettings(settings);
    }

    @Override
    public void synStream(boolean outFinished, boolean inFinished, int streamId, int associatedStreamId, List headerBlock) throws IOException {
        this.delegate.synStream(outFinished, inFinished, streamId, associatedStreamId, headerBlock);
    }

    @Override
    public void close() throws IOException {
        // Closing the wrapper closes the delegate; a subclass that overrides this must still
        // forward if the underlying sink should be released.
        this.delegate.close();
    }

    @Override
    public void connectionPreface() throws IOException {
        this.delegate.connectionPreface();
    }

    @Override
    public void data(boolean outFinished, int streamId, Buffer buffer, int byteCount) throws IOException {
        this.delegate.data(outFinished, streamId, buffer, byteCount);
    }

    @Override
    public void flush() throws IOException {
        // Flushes the delegate so that anything written through the wrapper is pushed on.
        this.delegate.flush();
    }

    @Override
    public void rstStream(int streamId, StreamErrorCode errorCode) throws IOException {
        this.delegate.rstStream(streamId, errorCode);
    }

    @Override
    public void settings(ConnectionSettings settings) throws IOException {
        this.delegate.settings(settings);
    }

    @Override
    public int maxDataLength() {
        // Reports the delegate's limit, so callers size data frames for the sink that actually
        // writes them.
        return this.delegate.maxDataLength();
    }

    @Override
    public void ping(boolean ack, int payload1, int payload2) throws IOException {
        this.delegate.ping(ack, payload1, payload2);
    }

    @Override
    public void goAway(int lastGoodStreamId, StreamErrorCode errorCode, byte[] debugData) throws IOException {
        this.delegate.goAway(lastGoodStreamId, errorCode, debugData);
    }

    @Override
    public void windowUpdate(int streamId, long windowSizeIncrement) throws IOException {
        this.delegate.windowUpdate(streamId, windowSizeIncrement);
    }
}
