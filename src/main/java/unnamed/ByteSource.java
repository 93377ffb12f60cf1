/*
 * Declares a readable byte sequence with mark and reset, slicing from an index, skipping, and
 * copying bytes out to a ByteBuffer or an OutputStream.
 */
package unnamed;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public interface ByteSource extends Closeable {
    /**
     * Redeclared without a throws clause, so callers can close a ByteSource without handling
     * IOException.
     */
    @Override
    public void close();

    public int available();

    public void mark();

    public boolean markSupported();

    public int readUnsignedByte();

    public void readBytes(byte[] b, int off, int len);

    public void reset();

    public ByteSource slice(int fromIndex);

    public void skipBytes(int bytesToSkip);

    public void writeBuffer(ByteBuffer buffer);

    public void writeTo(OutputStream o, int length) throws IOException;
}
