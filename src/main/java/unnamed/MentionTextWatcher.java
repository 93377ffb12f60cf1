/*
 * Watches edits in a text field to drive an @-mention suggestion list. Typing '@' asks for the
 * list to be shown, and deleting text that contains '@' asks for it to be hidden. While the list
 * reports itself visible, the text between the last '@' before the cursor and the cursor is
 * forwarded as the query. The previous text is kept between calls, so deleted characters can be
 * inspected and repeated notifications with identical text are ignored.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public final class MentionTextWatcher implements TextWatcher {
    public final EditText editText;
    public final Function1<Boolean, kotlin.Unit> visibilityAction;
    public final Function0<Boolean> isVisibleCallback;
    public final Function1<String, kotlin.Unit> onMentionQuery;
    /**
     * When false, onTextChanged still records lastText but skips every visibility and query
     * callback.
     */
    public boolean enabled;
    public final String logTag;
    /**
     * Text as of the previous change, starting empty; it is the only source of deleted characters,
     * because s already holds the new text.
     */
    public String lastText;

    public MentionTextWatcher(EditText editText, Function1<Boolean, kotlin.Unit> changelistVisibleAction, Function0<Boolean> listIsVisibleCallback, Function1<String, kotlin.Unit> onMentionQuery) {
        Intrinsics.checkNotNullParameter(editText, "editText");
        Intrinsics.checkNotNullParameter(changelistVisibleAction, "changelistVisibleAction");
        Intrinsics.checkNotNullParameter(listIsVisibleCallback, "listIsVisibleCallback");
        Intrinsics.checkNotNullParameter(onMentionQuery, "onMentionQuery");
        this.editText = editText;
        this.visibilityAction = changelistVisibleAction;
        this.isVisibleCallback = listIsVisibleCallback;
        this.onMentionQuery = onMentionQuery;
        this.enabled = true;
        this.logTag = "Mention";
        this.lastText = "";
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void afterTextChanged(Editable s) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public void beforeTextChanged(CharSequence s, int idx, int length, int after) {
        Intrinsics.checkNotNullParameter(s, "s");
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int offset, int count) {
        Intrinsics.checkNotNullParameter(s, "s");
        String newText = s.toString();
        // A notification carrying unchanged text does nothing, not even update lastText.
        if (Intrinsics.areEqual(this.lastText, newText)) {
            return;
        }
        if (this.enabled) {
            // In the TextWatcher contract this third argument counts the old characters that were
            // replaced, so zero means a pure insertion of count characters at start.
            if (offset == 0) {
                // Example: typing '@' after 'hi ' gives start 3 and count 1, so the substring is
                // '@' and the list is shown. Pasting '@bob' yields '@bob', which does not equal
                // '@', so nothing is shown.
                String latestChar = newText.substring(start, start + count);
                Intrinsics.checkNotNullExpressionValue(latestChar, "substring(...)");
                if (Intrinsics.areEqual(latestChar, "@")) {
                    this.visibilityAction.invoke(true);
                }
            } else {
                // The removed characters occupied start to start+offset in the old text; the
                // bounds check keeps substring from throwing if lastText is out of step with the
                // widget.
                int lastCharPosition = start + offset;
                if (start < lastCharPosition && lastCharPosition <= this.lastText.length()) {
                    String latestChar = this.lastText.substring(start, lastCharPosition);
                    Intrinsics.checkNotNullExpressionValue(latestChar, "substring(...)");
                    // Removing any '@', even inside a longer deleted span, hides the list.
                    if (latestChar.contains("@")) {
                        this.visibilityAction.invoke(false);
                    }
                }
            }

            // Whether to forward this mention query
            if ((Boolean) this.isVisibleCallback.invoke()) {
                // lastIndexOf searches backward from the cursor, so an '@' after the cursor is
                // ignored, and a cursor of -1 (no selection) finds nothing.
                int cursorIndex = this.editText.getSelectionStart();
                IntRef atIndex = new IntRef();
                int lastAtIndex = newText.lastIndexOf("@", cursorIndex);
                // Index just past the '@'; it is kept in an IntRef so the deferred log message can
                // read it.
                atIndex.element = lastAtIndex + 1;
                if (lastAtIndex >= 0) {
                    final int queryStart;
                    Logger3.INSTANCE.log(this.logTag, new AtIndexLog(atIndex, cursorIndex));

                    // Example: text 'hi @al' with cursor 6 finds '@' at 3, so the query spans 4 to
                    // 6 and is 'al'. With the cursor right after '@' the query is empty.
                    if (atIndex.element != -1 && atIndex.element <= cursorIndex) {
                        queryStart = atIndex.element;
                        String keyword = newText.subSequence(queryStart, cursorIndex).toString();
                        // A space between the '@' and the cursor ends the mention: the list is
                        // hidden and no query is sent.
                        if (keyword.contains(" ")) {
                            this.visibilityAction.invoke(false);
                        } else {
                            Logger3.INSTANCE.log(this.logTag, new KeywordLog(keyword));
                            this.onMentionQuery.invoke(keyword);
                        }
                    }
                }
            }
        }

        // Recorded even when disabled, so deletion checks stay aligned with the widget once
        // re-enabled.
        this.lastText = newText;
    }
}
