/*
 * Takes sample timing and sizes and writes chunks from a ChunkSource.
 */
package unnamed;

import java.io.IOException;

public interface ChunkWriter {
    void setTimestamp(long timeUs);
    void writeSample(int size, long offset);
    boolean writeChunk(ChunkSource source, long timeUs) throws IOException;
}
