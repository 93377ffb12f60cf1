/*
 * Helpers over UserItem: audio lookups, follow and online checks, a combined bio text, and
 * unfollow flows. Both unfollow helpers ask for confirmation only when followStatus is "following"
 * or "friends"; in every other case they run the action at once. The dialog path confirms through
 * an OK button whose id is checked, while the popup path has a single item and runs the action on
 * any click.
 */
package unnamed;

import android.content.Context;
import android.text.SpannedString;
import android.view.View;

import java.util.List;

import pdb.app.base.R$color;
import pdb.app.base.R$drawable;
import pdb.app.base.R$id;
import app.base.ui.popup.MenuPopup;
import pdb.app.base.wigets.PBDTextView;
import pdb.app.repo.audios.Audio;
import pdb.app.repo.user.UserItem;
import pdb.app.wording.R$string;

public abstract class UserItemExtensionsKt {
    /**
     * Returns null when audioMessages() is null; otherwise returns whatever
     * CollectionHelpers.firstOrNull yields for the list.
     */
    public static final Audio firstAudio(UserItem userItem) {
        Object firstItem;
        RuntimeChecks.checkNotNullParameter(userItem, "<this>");
        List<Audio> listAudioMessages = userItem.audioMessages();
        if (listAudioMessages != null) {
            firstItem = CollectionHelpers.firstOrNull(listAudioMessages);
        } else {
            firstItem = null;
        }
        return (Audio) firstItem;
    }

    public static final boolean hasAudioMessages(UserItem userItem) {
        boolean z;
        RuntimeChecks.checkNotNullParameter(userItem, "<this>");
        List<Audio> listAudioMessages = userItem.audioMessages();
        // Null and empty lists both count as having no audio.
        if (listAudioMessages == null || listAudioMessages.isEmpty()) {
            z = false;
        } else {
            z = true;
        }
        return z;
    }

    public static final boolean isFollowing(UserItem userItem) {
        RuntimeChecks.checkNotNullParameter(userItem, "<this>");
        // Only the exact strings "following" and "friends" count; any other status gives false.
        return RuntimeChecks.areEqual(userItem.followStatus(), "following") || RuntimeChecks.areEqual(userItem.followStatus(), "friends");
    }

    public static final boolean isOnline(UserItem userItem) {
        RuntimeChecks.checkNotNullParameter(userItem, "<this>");
        // Needs showOnline plus a lastSeen at most 600000 behind now: with now 1,000,000, a
        // lastSeen of 400,000 is online and 399,999 is not. A lastSeen in the future also passes,
        // since the difference goes negative.
        return userItem.showOnline() && TimeProvider.INSTANCE.now() - userItem.lastSeen() <= 600000L;
    }

    public static final void invokeIfOkClicked(Invokable1 action, String myUserId, View view) {
        RuntimeChecks.checkNotNullParameter(action, "$action");
        RuntimeChecks.checkNotNullParameter(myUserId, "$myUserId");
        // Clicks on any other id, such as the dialog's Cancel action, do nothing here.
        if (view.getId() == R$id.common_ok) {
            action.invoke(myUserId);
        }
    }

    /**
     * Joins personalities and bio: with personalities "A" and bio "B", the text is "A ", a
     * separator from SpanHelpers, " ", then "B". With no personalities only the bio appears; with
     * no bio the result is "A " with no separator.
     */
    public static final CharSequence buildBioText(UserItem userItem, Context context) {
        RuntimeChecks.checkNotNullParameter(userItem, "<this>");
        RuntimeChecks.checkNotNullParameter(context, "context");
        PBDTextView.SafeSpannableStringBuilder safeSpannableStringBuilder = new PBDTextView.SafeSpannableStringBuilder(null, EmptyLambda.INSTANCE, 1, null);
        CharSequence charSequencePersonalities = userItem.personalities();
        boolean z = true;
        if (charSequencePersonalities != null && charSequencePersonalities.length() != 0) {
            safeSpannableStringBuilder.append(charSequencePersonalities);
            safeSpannableStringBuilder.append(" ");
            CharSequence charSequenceBio2 = userItem.bio();
            if (charSequenceBio2 == null || charSequenceBio2.length() == 0) {
                z = false;
            }
            if (z) {
                SpanHelpers.appendSeparator(safeSpannableStringBuilder, context, false);
                safeSpannableStringBuilder.append(" ");
            }
        }
        String strBio2 = userItem.bio();
        if (strBio2 != null) {
            safeSpannableStringBuilder.append(strBio2);
        }
        // Copies the builder into a SpannedString, so later changes to the builder don't reach the
        // result.
        return new SpannedString(safeSpannableStringBuilder);
    }

    public static final void showUnfollowDialog(UserItem userItem, Context context, String myUserId, Invokable1 action) {
        RuntimeChecks.checkNotNullParameter(userItem, "<this>");
        RuntimeChecks.checkNotNullParameter(context, "context");
        RuntimeChecks.checkNotNullParameter(myUserId, "myUserId");
        RuntimeChecks.checkNotNullParameter(action, "action");
        if (RuntimeChecks.areEqual(userItem.followStatus(), "following") || RuntimeChecks.areEqual(userItem.followStatus(), "friends")) {
            String unfollowTitle = context.getString(R$string.common_Unfollow);
            View.OnClickListener listener = view -> invokeIfOkClicked(action, myUserId, view);
            // The listener sees every button click, and invokeIfOkClicked filters for the OK id.
            AppAlertDialog appAlertDialog = new AppAlertDialog(context, unfollowTitle, null, false, null, null, listener, 56, null);
            String confirmText = context.getString(R$string.common_confirm);
            RuntimeChecks.checkNotNullExpressionValue(confirmText, "getString(...)");
            AppAlertDialog.AlertAction confirmAction = new AppAlertDialog.AlertAction(R$id.common_ok, confirmText, null, false, false, null, 60, null);
            AppAlertDialog.AlertAction[] alertActions = new AppAlertDialog.AlertAction[2];
            alertActions[0] = confirmAction;
            String cancelText = context.getString(R$string.common_cancel);
            RuntimeChecks.checkNotNullExpressionValue(cancelText, "getString(...)");
            alertActions[1] = new AppAlertDialog.AlertAction(R$id.common_cancel, cancelText, null, false, false, null, 60, null);
            AppAlertDialog.createSimpleDialog$default(appAlertDialog, alertActions, false, 2, null).show();
            return;
        }
        action.invoke(myUserId);
    }

    public static final void showUnfollowPopup(UserItem userItem, View view, String myUserId, Invokable1 action) {
        RuntimeChecks.checkNotNullParameter(userItem, "<this>");
        RuntimeChecks.checkNotNullParameter(view, "view");
        RuntimeChecks.checkNotNullParameter(myUserId, "myUserId");
        RuntimeChecks.checkNotNullParameter(action, "action");
        if (RuntimeChecks.areEqual(userItem.followStatus(), "following") || RuntimeChecks.areEqual(userItem.followStatus(), "friends")) {
            final Context context = view.getContext();
            // The context comes from the anchor view and is used for strings, colour, dp
            // conversion and the popup itself.
            RuntimeChecks.checkNotNull(context);
            MenuPopup menuPopup = new MenuPopup(context);
            MenuPopup.MenuItem[] menuItems = new MenuPopup.MenuItem[1];
            String unfollowTitle = context.getString(R$string.common_Unfollow);
            RuntimeChecks.checkNotNullExpressionValue(unfollowTitle, "getString(...)");
            Integer icon = R$drawable.ic_unfollow;
            Integer tint = context.getColor(R$color.sematic_error);
            // The single item uses the common_ok id, but the click handler runs the action without
            // checking ids.
            menuItems[0] = new MenuPopup.MenuItem(R$id.common_ok, unfollowTitle, icon, tint, 0, null, 0.0f, null, 240, null);
            // 8388613 is Gravity.END
            MenuPopup.showAt$default(MenuPopup.setItems$default(menuPopup, menuItems, null, 8388613,
                    clickedView -> invokeAction(action, myUserId, clickedView), 2, null), view, 0, DensityUtils.dpToPx(12, context), null, 10, null);
            return;
        }
        action.invoke(myUserId);
    }

    /**
     * Ignores the clicked view and always runs the action with myUserId, so every popup click
     * counts as a confirm.
     */
    public static final void invokeAction(Invokable1 action, String myUserId, View view) {
        RuntimeChecks.checkNotNullParameter(action, "$action");
        RuntimeChecks.checkNotNullParameter(myUserId, "$myUserId");
        action.invoke(myUserId);
    }
}
