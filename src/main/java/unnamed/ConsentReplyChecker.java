/*
 * Decides whether the user may reply on a board and, when not, explains why in a toast. The checks
 * run in a fixed order: a banned board, then a join state of 1, and then, unless the join state is
 * 2, whether the board's constraints list the requested action. The first match shows its message
 * and yields false. In the last case the toast carries a join button whose click opens the join
 * sheet for the board.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.lang.ref.WeakReference;
import java.util.List;

import pdb.app.base.toast.AppToast;
import pdb.app.base.toast.ToastExtensionsKt;
import pdb.app.common.UserContext;
import pdb.app.profilebase.board.join.JoinBoardSheet;
import pdb.app.wording.R;

public abstract class ConsentReplyChecker {
    /**
     * Returns true only when no check blocks. Every false result has already shown its toast, so
     * callers only need to stop the reply.
     */
    public static final boolean checkCanReply(BoardItem boardItem, Context context, String action) {
        NullChecks.checkParameter(boardItem, "<this>");
        NullChecks.checkParameter(context, "context");
        NullChecks.checkParameter(action, "constants");
        if (boardItem.isBanned()) {
            AppToast.Companion companion = AppToast.Companion;
            String string = context.getString(R.string.board_can_not_reply_of_banned);
            NullChecks.checkExpression(string, "getString(...)");
            ToastExtensionsKt.showWarningMessage(companion, string);
            return false;
        } else {
            // Join state 1 blocks with the join-pending message before any constraint is looked
            // at.
            if (boardItem.joinState() == 1) {
                AppToast.Companion companion2 = AppToast.Companion;
                String string2 = context.getString(R.string.board_can_not_reply_of_join_pending);
                NullChecks.checkExpression(string2, "getString(...)");
                ToastExtensionsKt.showWarningMessage(companion2, string2);
                return false;
            } else {
                // State 2 bypasses the constraint check and falls through to true. Any other
                // state, for example 0, goes on to match the action against the board's
                // constraints.
                if (boardItem.joinState() != 2) {
                    List<String> boardConstraints = boardItem.boardConstraints();
                    // A null list, or one without the action, lets the reply through. For example,
                    // constraints ["join_to_reply"] with the default action block it.
                    if (boardConstraints != null && boardConstraints.contains(action)) {
                        // The toast listener can outlive this call, so it holds the board weakly
                        // and rechecks it at click time instead of keeping it reachable.
                        WeakReference weakReference = new WeakReference(boardItem);
                        AppToast.ToastBuilder builder = AppToast.Companion.newBuilder();
                        String string3 = context.getString(R.string.join_board_to_reply);
                        NullChecks.checkExpression(string3, "getString(...)");
                        String string4 = context.getString(R.string.common_join);
                        NullChecks.checkExpression(string4, "getString(...)");
                        // The click listener runs later, on a tap, after this method has already
                        // returned false.
                        builder.setContent(string3).setLabel(string4).setGravity(80).setOffset(8).setClickListener(new ToastClickListener() {
                            @Override
                            public void onToastClick(View view, Activity activity) {
                                NullChecks.checkParameter(view, "view");
                                NullChecks.checkParameter(activity, "activity");
                                // Joining needs a FragmentManager, so any activity that is not a
                                // FragmentActivity is mapped to null and the click does nothing.
                                if (!(activity instanceof FragmentActivity)) {
                                    activity = null;
                                }
                                FragmentActivity fragmentActivity = (FragmentActivity) activity;
                                if (fragmentActivity != null) {
                                    UserContext userContext;
                                    // Any failure while reading the current user is treated as no
                                    // signed-in user, which also makes the click a no-op.
                                    try {
                                        userContext = UserContext.Companion.current();
                                    } catch (Throwable e) {
                                        userContext = null;
                                    }
                                    if (userContext != null) {
                                        JoinBoardSheet.Companion companion = JoinBoardSheet.Companion;
                                        FragmentManager supportFragmentManager = fragmentActivity.getSupportFragmentManager();
                                        NullChecks.checkExpression(supportFragmentManager, "getSupportFragmentManager(...)");
                                        // The board may have been collected since the toast was
                                        // built; in that case the join is skipped.
                                        BoardItem boardItem = (BoardItem) weakReference.get();
                                        if (boardItem != null) {
                                            companion.joinBoard(supportFragmentManager, userContext, boardItem, null, -1);
                                        }
                                    }
                                }
                            }
                        }).showIfAllowed();
                        // The reply is refused right away, even though the user may join
                        // afterwards from the toast.
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * When bit 2 of mask is set, the action falls back to "join_to_reply". For example, mask 2
     * checks that action and mask 0 keeps the passed one. obj is ignored.
     */
    public static boolean checkCanReply$default(BoardItem boardItem, Context context, String action, int mask, Object obj) {
        if ((mask & 2) != 0) {
            action = "join_to_reply";
        }
        return checkCanReply(boardItem, context, action);
    }
}
