/*
 * Lets Glide reread a ByteBuffer: each rewindAndGet resets the buffer's position to zero and
 * returns that same buffer object, and the nested Factory, registered for ByteBuffer data, wraps
 * each incoming buffer.
 */
package unnamed;

import com.bumptech.glide.load.data.DataRewinder;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ByteBufferRewinder implements DataRewinder {
    public final ByteBuffer buffer;

    public ByteBufferRewinder(ByteBuffer buffer) {
        this.buffer = buffer;
    }

    @Override
    public ByteBuffer rewindAndGet() {
        // rewind to the start before handing the buffer out
        ((Buffer) buffer).position(0);
        return buffer;
    }

    @Override
    public void cleanup() {

    }

    public static class Factory implements DataRewinder.Factory {

        @Override
        public Class getDataClass() {
            return ByteBuffer.class;
        }

        @Override
        public DataRewinder build(Object data) {
            // Data that is not a ByteBuffer fails here with ClassCastException.
            return create((ByteBuffer) data);
        }

        public DataRewinder create(ByteBuffer data) {
            return new ByteBufferRewinder(data);
        }
    }
}
