/*
 * Turns an entry's online flag and its other member's last-active time into a minutes value for
 * display.
 */
package pdb.app.chat.channels;

import io.getstream.chat.android.models.Member;
import io.getstream.chat.android.models.User;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;
import unnamed.DateFormatter;

/**
 * 根据在线状态与最后活跃时间计算分钟数：在线为 0，不显示或超过一小时为 -1。
 */
public abstract class ChannelPresence {
    public static final int getLastActiveMinutes(ChatListItem.ChatChannel state) {
        Intrinsics.checkNotNullParameter(state, "<this>");
        Member member = state.getOtherMember();
        User user = member != null ? member.getUser() : null;
        Date date = user != null ? user.getLastActive() : null;
        long lastActive = date != null ? date.getTime() : 0L;
        if (!state.getShowOnline()) {
            return -1;
        }
        // An absent time reads as 0 and skips the one-minute check. A last-active time in the
        // future also lands here, since the difference is negative.
        if (state.isOnline() || (lastActive > 0 && System.currentTimeMillis() - lastActive <= 60000)) {
            return 0;
        }
        // Example: active 5 minutes ago gives 300000 ms, which passes and goes to toMinutes.
        // Exactly 3600000 ms ago fails and returns -1, as does an absent time.
        if (lastActive > System.currentTimeMillis() - 3600000) {
            return (int) DateFormatter.INSTANCE.toMinutes(System.currentTimeMillis() - lastActive);
        }
        return -1;
    }
}
