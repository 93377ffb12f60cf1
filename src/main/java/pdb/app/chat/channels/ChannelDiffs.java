/*
 * Compares two chat-channel list entries and packs the results into one ChannelListPayloadDiff of
 * nine change flags, letting a caller see which parts of a row differ. Each flag is worked out on
 * its own from values read off both entries and their channels through ChannelFlags, and nothing
 * is kept between calls.
 */
package pdb.app.chat.channels;

import io.getstream.chat.android.models.Member;
import io.getstream.chat.android.models.User;

import java.util.List;

import unnamed.ChannelFlags;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * 比较两个频道条目，生成列表刷新用的变更标记。
 */
public abstract class ChannelDiffs {
    /**
     * Intrinsics.areEqual treats two nulls as equal and otherwise uses equals, so every comparison
     * here tolerates null fields on either side.
     */
    public static final ChannelListPayloadDiff diff(ChatListItem.ChatChannel state, ChatListItem.ChatChannel other) {
        Intrinsics.checkNotNullParameter(state, "<this>");
        Intrinsics.checkNotNullParameter(other, "other");
        List members = ChannelFlags.getMembers(state.getChannel());
        List otherMembers = ChannelFlags.getMembers(other.getChannel());
        boolean membersChanged = !Intrinsics.areEqual(members, otherMembers);
        // Only the first member's user name is compared, not the whole member. firstOrNull gives
        // null for an empty list, so two empty lists, or two first members without users, both
        // yield null names and count as equal.
        Member member = (Member) CollectionsKt.firstOrNull(members);
        User user = member != null ? member.getUser() : null;
        String firstMemberName = user != null ? user.getName() : null;
        Member otherMember = (Member) CollectionsKt.firstOrNull(otherMembers);
        String otherMemberName = null;
        if (otherMember != null) {
            User otherUser = otherMember.getUser();
            if (otherUser != null) {
                otherMemberName = otherUser.getName();
            }
        }
        // Trips on any one of name, badges or mbti. For example, equal names with different badge
        // values still give true.
        boolean profileChanged = !Intrinsics.areEqual(firstMemberName, otherMemberName)
                || !Intrinsics.areEqual(state.getBadges(), other.getBadges())
                || !Intrinsics.areEqual(state.getMbti(), other.getMbti());
        boolean statusChanged = !Intrinsics.areEqual(ChannelFlags.getStatus(state.getChannel()), ChannelFlags.getStatus(other.getChannel()))
                || !Intrinsics.areEqual(state.getExtraUnread(), other.getExtraUnread());
        // Also turns true when only the unread count differs, even if the last-updated timestamps
        // match.
        boolean lastUpdatedChanged = !Intrinsics.areEqual(state.getChannel().getLastUpdated(), other.getChannel().getLastUpdated()) || ChannelFlags.getUnreadCount(state.getChannel()) != ChannelFlags.getUnreadCount(other.getChannel());
        boolean unreadBadgeChanged = state.getUnreadBadgeCount() != other.getUnreadBadgeCount();
        boolean muteChanged = ChannelFlags.isMuted(state.getChannel()) != ChannelFlags.isMuted(other.getChannel());
        boolean typeChanged = !Intrinsics.areEqual(ChannelFlags.getType(state.getChannel()), ChannelFlags.getType(other.getChannel()));
        boolean relationChanged = !Intrinsics.areEqual(state.getRelationType(), other.getRelationType());
        boolean blurChanged = state.getIsBlur() != other.getIsBlur();

        // Arguments are positional, so this order is what ties each flag to its parameter in
        // ChannelListPayloadDiff.
        return new ChannelListPayloadDiff(
                membersChanged,
                profileChanged,
                statusChanged,
                lastUpdatedChanged,
                unreadBadgeChanged,
                muteChanged,
                typeChanged,
                relationChanged,
                blurChanged
        );
    }
}
