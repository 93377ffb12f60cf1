/*
 * Stream helpers. copyTo moves all bytes from an input stream to an output stream through one
 * buffer and returns the count. readBytes collects a whole input stream into a byte array by
 * copying it into a ByteArrayOutputStream. Any throwable raised while copying, checked or not, is
 * rethrown unchanged.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class StreamsKt {
    public static long copyTo$default(InputStream input, OutputStream out, int bufferSize, int mask, Object marker) {
        // Bit 2 of mask means bufferSize was omitted, and it then becomes 8192.
        if ((mask & 2) != 0) {
            bufferSize = 8192;
        }

        return copyTo(input, out, bufferSize);
    }

    public static final long copyTo(InputStream $this$copyTo, OutputStream out, int bufferSize) {
        try {
            NullChecks.requireParameter($this$copyTo, "<this>");
            NullChecks.requireParameter(out, "out");
            long bytesCopied = 0L;
            byte[] buffer = new byte[bufferSize];
            int bytes = $this$copyTo.read(buffer);

            // read returns -1 at the end of the stream. A read of 0 bytes continues the loop. For
            // example, reads of 8192, then 100, then -1 return 8292.
            while (bytes >= 0) {
                out.write(buffer, 0, bytes);
                bytesCopied += (long) bytes;
                bytes = $this$copyTo.read(buffer);
            }

            return bytesCopied;
        } catch (Throwable thrown) {
            // Lets IOException escape from a method that declares none.
            throw sneakyThrow(thrown);
        }
    }

    public static final byte[] readBytes(InputStream $this$readBytes) throws IOException {
        NullChecks.requireParameter($this$readBytes, "<this>");
        // The initial capacity is the larger of 8192 and available(). For example, 20000 bytes
        // available gives a capacity of 20000.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.max(8192, $this$readBytes.available()));
        // Mask 2 selects the default 8192 buffer, so the 0 passed here is replaced.
        copyTo$default($this$readBytes, buffer, 0, 2, (Object) null);
        byte[] bytes = buffer.toByteArray();
        NullChecks.requireValue(bytes, "toByteArray(...)");
        return bytes;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
