/*
 * Groups TrueHD samples into chunks of up to 16 samples. Once readSyncHeader has seen the sync
 * word, each appended sample adds its size to the current chunk. A chunk is emitted as one
 * metadata entry when it reaches 16 samples or when flushChunk is called, and it carries the time
 * and flags of its first sample.
 */
package unnamed;

import java.io.IOException;

public final class TrueHdChunker {
   public final byte[] headerBuffer = new byte[10];
   public boolean syncFound;
   public int sampleCount;
   public long timeUs;
   public int flags;
   public int chunkSize;
   public int nextOffset;

   public final void flushChunk(SampleSink output, EncryptionData trueHdSampleRechunker) {
      if (this.sampleCount > 0) {
         // The offset passed is the one recorded from the last sample appended.
         output.sampleMetadata(this.timeUs, this.flags, this.chunkSize, this.nextOffset, trueHdSampleRechunker);
         this.sampleCount = 0;
      }

   }

   public final void reset() {
      // Clears sync and drops any partial chunk without emitting it.
      this.syncFound = false;
      this.sampleCount = 0;
   }

   public final void appendSample(SampleSink output, long timeUs, int flags, int size, int offset, EncryptionData trueHdSampleRechunker) {
      // Rejects a sample that ends before the offset recorded from the previous one.
      if (this.nextOffset > offset + size) {
         throw new IllegalStateException("TrueHD chunk samples must be contiguous in the sample queue.");
      } else {
         // Samples that arrive before sync is found are ignored entirely.
         if (this.syncFound) {
            int previousCount = this.sampleCount++;
            // The first sample of a new chunk sets its time and flags and restarts the size total.
            if (previousCount == 0) {
               this.timeUs = timeUs;
               this.flags = flags;
               this.chunkSize = 0;
            }

            this.chunkSize += size;
            this.nextOffset = offset;
            if (this.sampleCount >= 16) {
               flushChunk(output, trueHdSampleRechunker);
            }
         }

      }
   }

   public final void readSyncHeader(ByteInput input) throws IOException {
      if (!this.syncFound) {
         // Peeks ten bytes and rewinds the peek, so the input's read position is unchanged.
         input.peekFully(this.headerBuffer, 0, 10);
         input.resetPeekPosition();
         byte[] header = this.headerBuffer;
         int[] lookupTable = AudioSyncUtil.LOOKUP_TABLE;
         // TrueHD sync word F8 72 6F BA/BB at bytes 4..7
         if (header[4] == -8 && header[5] == 114 && header[6] == 111 && (header[7] & 0xfe) == 186) {
            this.syncFound = true;
         }

      }
   }
}
