/*
 * Board entries are feed items whose selection, enabled state and mode all come from
 * FeedItemEvent. The nested helper forwards each of its four static calls unchanged to
 * FeedItemEvent's own helper and adds no logic, so any change in behaviour belongs there.
 */
package pdb.app.repo.board;

import org.jetbrains.annotations.NotNull;

import unnamed.FeedItemEvent;

public interface BoardItem extends FeedItemEvent {

    public static abstract class BoardItemHelper {
        public static boolean isSelected(@NotNull BoardItem boardItem) {
            return FeedItemEvent.FeedItemEventHelper.isSelected(boardItem);
        }

        public static boolean isEnabled(@NotNull BoardItem boardItem) {
            return FeedItemEvent.FeedItemEventHelper.isEnabled(boardItem);
        }

        public static void setMode(@NotNull BoardItem boardItem, int mode) {
            FeedItemEvent.FeedItemEventHelper.setMode(boardItem, mode);
        }

        public static int getMode(@NotNull BoardItem boardItem) {
            return FeedItemEvent.FeedItemEventHelper.getMode(boardItem);
        }
    }
}
