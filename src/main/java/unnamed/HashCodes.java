/*
 * Builds int keys for Stream chat operations. Each method starts from its own fixed seed and folds
 * in its arguments left to right with the multiply-by-31 scheme, so equal arguments give equal
 * keys, and argument order and the seed both change the result. Required parameters are checked
 * with Intrinsics and throw on null. Nullable ones add 0 when null. All arithmetic wraps on int
 * overflow.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import io.getstream.chat.android.models.Device;
import io.getstream.chat.android.models.Message;
import io.getstream.chat.android.models.Reaction;

public abstract class HashCodes {
    public static final int deviceAddedHash(Device device) {
        Intrinsics.checkNotNullParameter(device, "device");
        return 1166532777 + device.hashCode();
    }

    public static final int deviceRemovedHash(Device device) {
        Intrinsics.checkNotNullParameter(device, "device");
        return -2140977121 + device.hashCode();
    }

    public static final int messageReadHash(String messageId, boolean reaction) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        // Booleans add 1231 for true and 1237 for false; e.g. messageId "a" (hash 97): 777903141 *
        // 31 wraps to -1654806405, plus 1231 gives -1654805174.
        return (777903044 + messageId.hashCode()) * 31 + Boolean.hashCode(reaction);
    }

    public static final int reactionHash(String messageId, String reactionType, String extraData) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        Intrinsics.checkNotNullParameter(reactionType, "reactionType");
        // extraData may be null and then adds 0, while both ids are required.
        return ((-1337791124 + messageId.hashCode()) * 31 + reactionType.hashCode()) * 31 + (extraData != null ? extraData.hashCode() : 0);
    }

    public static final int messageDeleteHash(String messageId) {
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        return -1011292625 + messageId.hashCode();
    }

    public static final int channelUpdateHash(String channelType, String channelId, boolean unreadCountData) {
        Intrinsics.checkNotNullParameter(channelType, "channelType");
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        return ((-2135796001 + channelType.hashCode()) * 31 + channelId.hashCode()) * 31 + Boolean.hashCode(unreadCountData);
    }

    /**
     * Takes no input, so every call yields the same key.
     */
    public static final int constantHash() {
        return -150079702;
    }

    public static final int channelHash(String channelType, String channelId) {
        Intrinsics.checkNotNullParameter(channelType, "channelType");
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        // Swapping channelType and channelId generally changes the key because the first one is
        // multiplied by 31.
        return (1052195389 + channelType.hashCode()) * 31 + channelId.hashCode();
    }

    public static final int channelRequestHash(String channelType, String channelId, ChannelQuery2 request) {
        Intrinsics.checkNotNullParameter(channelType, "channelType");
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        Intrinsics.checkNotNullParameter(request, "request");
        return ((-265582555 + channelType.hashCode()) * 31 + channelId.hashCode()) * 31 + request.hashCode();
    }

    public static final int requestHash(QueryChannelsRequest request) {
        Intrinsics.checkNotNullParameter(request, "request");
        return 356878952 + request.hashCode();
    }

    public static final int eventHash(String eventType, String channelType, String channelId, String position) {
        Intrinsics.checkNotNullParameter(eventType, "eventType");
        Intrinsics.checkNotNullParameter(channelType, "channelType");
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        // Only position may be null; the three ids are required and folded in order.
        return (((2079109742 + eventType.hashCode()) * 31 + channelType.hashCode()) * 31 + channelId.hashCode()) * 31 + (position != null ? position.hashCode() : 0);
    }

    public static final int channelMessageHash(String channelType, String channelId, String messageId) {
        Intrinsics.checkNotNullParameter(channelType, "channelType");
        Intrinsics.checkNotNullParameter(channelId, "channelId");
        Intrinsics.checkNotNullParameter(messageId, "messageId");
        return ((124551329 + channelType.hashCode()) * 31 + channelId.hashCode()) * 31 + messageId.hashCode();
    }

    public static final int reactionUpdateHash(Reaction reaction, boolean reactionType, String messageId) {
        Intrinsics.checkNotNullParameter(reaction, "reaction");
        // Here the Reaction is required and messageId is the nullable part.
        return ((-116857809 + reaction.hashCode()) * 31 + Boolean.hashCode(reactionType)) * 31 + (messageId != null ? messageId.hashCode() : 0);
    }

    public static final int messageObjectHash(Message message) {
        Intrinsics.checkNotNullParameter(message, "message");
        return -593915678 + message.hashCode();
    }
}
