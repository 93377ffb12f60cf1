/*
 * Timeline with exactly one window and one period, both marked as placeholders, wrapping the given
 * MediaEntry. Its window and period times are all passed the same constant, -9223372036854775807L.
 */
package unnamed;

public final class EmptyTimeline extends MediaTimeline {
   public final MediaEntry timeline;

   public EmptyTimeline(MediaEntry timeline) {
      this.timeline = timeline;
   }

   @Override
   public final int periodCount() {
      return 1;
   }

   @Override
   public final int indexOfPeriod(Object uid) {
      // The check is by reference, so only the placeholder UID object itself is found (at 0); any
      // other object, even an equal one, gives -1.
      return uid == PlaceholderSource.PLACEHOLDER_UID ? 0 : -1;
   }

   @Override
   public final PeriodInfo getPeriod(int periodIndex, PeriodInfo period, boolean setIds) {
      // periodIndex is ignored because there is only one period; the index and UID are filled only
      // when setIds is true, otherwise both are null.
      period.set(setIds ? 0 : null, setIds ? PlaceholderSource.PLACEHOLDER_UID : null, 0, -9223372036854775807L, 0L, AdPlaybackInfo.NONE, true);
      return period;
   }

   @Override
   public final WindowInfo getWindow(int windowIndex, WindowInfo window, long defaultPositionUs) {
      window.set(WindowInfo.SINGLE_WINDOW_UID, this.timeline, null, -9223372036854775807L, -9223372036854775807L, -9223372036854775807L, false, true, null, 0L, -9223372036854775807L, 0, 0, 0L);
      // Set after window.set so the placeholder flag holds whatever set assigned.
      window.isPlaceholder = true;
      return window;
   }

   @Override
   public final int windowCount() {
      return 1;
   }

   @Override
   public final Object uidOfPeriod(int periodIndex) {
      return PlaceholderSource.PLACEHOLDER_UID;
   }
}
