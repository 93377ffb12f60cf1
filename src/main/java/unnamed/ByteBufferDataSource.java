/*
 * Reads, seeks and slices an in-memory ByteBuffer as a SeekableDataSource, with nothing to release
 * on close.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ByteBufferDataSource implements SeekableDataSource {
    public final ByteBuffer buffer;

    public ByteBufferDataSource(ByteBuffer byteBuffer) {
        // duplicate shares the bytes but has its own position and limit, so reads and seeks here
        // leave the caller's buffer unchanged.
        this.buffer = byteBuffer.duplicate();
    }

    @Override
    public final void close() {
    }

    @Override
    public final long getLimit() {
        return this.buffer.limit();
    }

    @Override
    public final long getPosition() {
        return this.buffer.position();
    }

    @Override
    public final void seek(long position) {
        ((Buffer) this.buffer).position((int) position);
    }

    /**
     * Saves the position, slices from start, caps the slice at length bytes and restores the
     * position. The slice shares the bytes.
     */
    @Override
    public final ByteBuffer sliceRange(long start, long length) {
        ByteBuffer byteBuffer = this.buffer;
        int position = byteBuffer.position();
        ((Buffer) this.buffer).position((int) start);
        ByteBuffer slice = this.buffer.slice();
        ((Buffer) slice).limit((int) length);
        ((Buffer) this.buffer).position(position);
        return slice;
    }

    @Override
    public final int readInto(ByteBuffer byteBuffer) {
        // Returns -1 only when this source is empty and the target has room, and 0 when the target
        // is full. Example: 10 bytes left and room for 4 copies 4 and returns 4.
        if (this.buffer.remaining() == 0 && byteBuffer.remaining() > 0) {
            return -1;
        }
        int min = Math.min(byteBuffer.remaining(), this.buffer.remaining());
        byte[] bytes = new byte[min];
        this.buffer.get(bytes);
        byteBuffer.put(bytes);
        return min;
    }
}
