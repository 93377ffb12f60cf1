/*
 * Scrolls a RecyclerView so an item sits at a pixel offset, but only when its layout manager is a
 * LinearLayoutManager; for any other manager, or none, nothing happens. The scroll is applied at
 * once and then repeated from a posted task, and the repeat happens only if the view is still
 * attached to the window. The five-argument overload fills defaulted arguments before calling the
 * three-argument form.
 */
package unnamed;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewUtilsKt {
   public static final void scrollToPosition(final RecyclerView $this$scrollToPosition, final int position, final int pixelOffset) {
      NullChecks.requireParameter($this$scrollToPosition, "<this>");
      RecyclerView.LayoutManager current = $this$scrollToPosition.getLayoutManager();
      LinearLayoutManager layoutManager = current instanceof LinearLayoutManager ? (LinearLayoutManager) current : null;
      if (layoutManager == null) {
         return;
      }
      layoutManager.scrollToPositionWithOffset(position, pixelOffset);
      // Repeats the same scroll after the work already queued on the view, so the position is
      // applied again on a later pass.
      $this$scrollToPosition.post(() -> scrollOnAttach($this$scrollToPosition, layoutManager, position, pixelOffset));
   }

   // Default-argument bridge: bit 0 of mask replaces position with 0, bit 1 replaces pixelOffset with 0.
   public static void scrollToPosition(RecyclerView view, int position, int pixelOffset, int mask, Object marker) {
      // For example, mask 3 turns (7, 20) into (0, 0), while mask 1 gives (0, 20).
      if ((mask & 1) != 0) {
         position = 0;
      }

      if ((mask & 2) != 0) {
         pixelOffset = 0;
      }

      scrollToPosition(view, position, pixelOffset);
   }

   public static final void scrollOnAttach(RecyclerView $this_scrollToPos, LinearLayoutManager $lm, int position, int pixelOffset) {
      NullChecks.requireParameter($this_scrollToPos, "$this_scrollToPos");
      NullChecks.requireParameter($lm, "$lm");
      // A view detached before the posted task runs is left as it is.
      if ($this_scrollToPos.isAttachedToWindow()) {
         $lm.scrollToPositionWithOffset(position, pixelOffset);
      }
   }
}
