/*
 * Seek index over parallel arrays of byte offsets and microsecond times, answering a time with the
 * nearest entries at or before it and after it. The arrays must have equal length. An empty table
 * reports itself as not seekable, and every lookup on it returns the start entry twice.
 */
package unnamed;

public final class SeekTable implements SeekIndex {
   public final long[] seekOffsets;
   public final long[] seekTimesUs;
   public final boolean hasData;
   public final long durationUs;

   public SeekTable(long[] seekOffsets, long[] seekTimesUs, long durationUs) {
      int offsetCount = seekOffsets.length;
      int timeCount = seekTimesUs.length;
      // Unequal lengths fail here, before any field is set.
      ArgumentChecks.checkArgument(offsetCount == timeCount);
      this.hasData = timeCount > 0;
      // Example: times {1000, 2000} with offsets {50, 90} become {0, 1000, 2000} and {0, 50, 90},
      // so a request before the first entry still finds one.
      if (this.hasData && seekTimesUs[0] > 0L) {
         // Leaves a seek point at time 0, position 0 in front of the given entries.
         this.seekOffsets = new long[timeCount + 1];
         this.seekTimesUs = new long[timeCount + 1];
         System.arraycopy(seekOffsets, 0, this.seekOffsets, 1, timeCount);
         System.arraycopy(seekTimesUs, 0, this.seekTimesUs, 1, timeCount);
      } else {
         // Here the caller's arrays are kept by reference, not copied.
         this.seekOffsets = seekOffsets;
         this.seekTimesUs = seekTimesUs;
      }

      this.durationUs = durationUs;
   }

   @Override
   public final SeekEntryPair getSeekPoints(long timeUs) {
      if (!this.hasData) {
         SeekEntry start = SeekEntry.START;
         return new SeekEntryPair(start, start);
      } else {
         // Looks up the floor index for timeUs in the time array.
         int index = PlayerUtils.binarySearchFloor(this.seekTimesUs, timeUs, true, true);
         SeekEntry earlierSeekPoint = new SeekEntry(this.seekTimesUs[index], this.seekOffsets[index]);
         // A later entry is added only when the floor entry misses timeUs exactly and is not the
         // last one. With times {0, 1000, 2000}, a request for 1500 gives (1000, 2000), 1000 gives
         // (1000, 1000) and 2500 gives (2000, 2000).
         if (earlierSeekPoint.timeUs != timeUs && index != this.seekTimesUs.length - 1) {
            int nextIndex = index + 1;
            SeekEntry laterSeekPoint = new SeekEntry(this.seekTimesUs[nextIndex], this.seekOffsets[nextIndex]);
            return new SeekEntryPair(earlierSeekPoint, laterSeekPoint);
         } else {
            return new SeekEntryPair(earlierSeekPoint, earlierSeekPoint);
         }
      }
   }

   @Override
   public final long getDurationUs() {
      return this.durationUs;
   }

   @Override
   public final boolean isSeekable() {
      return this.hasData;
   }
}
