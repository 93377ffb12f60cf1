/*
 * Labels a chat message as ephemeral or regular, based on its text, its attachments and whether it
 * is flagged.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import io.getstream.chat.android.models.Message;

import java.util.Collection;
import java.util.regex.Pattern;

public abstract class MessageClassifier {
    public static final Pattern PATTERN = Pattern.compile("");

    public static final String getMessageType(Message message) {
        Intrinsics.checkNotNullParameter(message, "message");
        boolean hasAttachments = !((Collection) message.getAttachments()).isEmpty();
        boolean flagged = MessageChecks.isFlagged(message);
        // A pattern match in the text makes the message ephemeral. Without a match it is ephemeral
        // only when it both has attachments and is flagged; otherwise it is regular.
        return !PATTERN.matcher(message.getText()).find() ? (!hasAttachments || !flagged) ? "regular" : "ephemeral" : "ephemeral";
    }
}
