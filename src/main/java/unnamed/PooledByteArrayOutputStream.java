/*
 * Byte output stream whose backing array is borrowed from a BufferPool and handed back to it when
 * replaced, closed or finalized. Before delegating to ByteArrayOutputStream, each write makes sure
 * the array has room, growing it by copying into a fresh pool buffer.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class PooledByteArrayOutputStream extends ByteArrayOutputStream {
    public final BufferPool pool;

    public PooledByteArrayOutputStream(BufferPool pool, int size) {
        this.pool = pool;
        // At least 256 bytes are requested, so a size of 10 still acquires a 256-byte buffer.
        this.buf = pool.acquire(Math.max(size, 256));
    }

    public final void ensureCapacity(int additionalCapacity) {
        if (this.count + additionalCapacity <= this.buf.length) {
            return;
        }

        // The new buffer is twice the needed size; with count 200 in a 256-byte buffer, writing
        // 100 bytes needs 300 and requests 600.
        byte[] newBuffer =
                this.pool.acquire((this.count + additionalCapacity) * 2);
        System.arraycopy(this.buf, 0, newBuffer, 0, this.count);
        // The old array goes back to the pool only after its bytes have been copied out.
        pool.release(this.buf);
        this.buf = newBuffer;
    }

    @Override
    public final synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }

    @Override
    public final synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public final void close() throws IOException {
        this.pool.release(this.buf);
        this.buf = null;
        super.close();
    }

    @Override
    public final void finalize() {
        this.pool.release(this.buf);
    }
}
