/*
 * Converts a downstream moderation details DTO into the domain model. Each missing string field is
 * replaced with one shared default before the domain object is built.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import io.getstream.chat.android.client.api2.model.dto.DownstreamModerationDetailsDto;
import io.getstream.chat.android.models.MessageModerationAction;
import io.getstream.chat.android.models.MessageModerationDetails;

public abstract class ModerationDetailsMapper {
    public static final MessageModerationDetails toMessageModerationDetails(DownstreamModerationDetailsDto downstreamModerationDetailsDto) {
        Intrinsics.checkNotNullParameter(downstreamModerationDetailsDto, "<this>");
        // One default variable serves all three fields. It is reassigned only for the error text,
        // after the other two fields have already used it.
        String str = "";
        String original_text = downstreamModerationDetailsDto.getOriginal_text();
        if (original_text == null) {
            original_text = str;
        }
        MessageModerationAction.Companion companion = MessageModerationAction.Companion;
        String action = downstreamModerationDetailsDto.getAction();
        if (action == null) {
            action = str;
        }
        // The companion turns the raw action string into an action value. A missing action is
        // passed to it as the default, never as null.
        MessageModerationAction fromRawValue = companion.fromRawValue(action);
        String error_msg = downstreamModerationDetailsDto.getError_msg();
        // The error text overwrites the shared default in place, so this step must stay after the
        // other two fallbacks that read that default.
        if (error_msg != null) {
            str = error_msg;
        }
        return new MessageModerationDetails(original_text, fromRawValue, str);
    }
}
