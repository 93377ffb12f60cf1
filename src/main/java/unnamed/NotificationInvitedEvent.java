/*
 * Immutable chat event for an invitation to a channel. It carries the event type, both the parsed
 * and the raw creation time, the channel's cid, type and id, and the user and member involved.
 * Every field is passed to ParamChecks.checkParameter before it is assigned. Equality, hashing and
 * the string form are all built from all eight fields, so two events with the same values compare
 * equal and hash alike.
 */
package unnamed;

import io.getstream.chat.android.models.Member;
import io.getstream.chat.android.models.User;

import java.util.Date;

public final class NotificationInvitedEvent extends TitledItem implements UserEvent {

    public final String type;

    public final Date createdAt;

    public final String rawCreatedAt;

    public final String cid;

    public final String channelType;

    public final String channelId;

    public final User user;

    public final Member member;

    public NotificationInvitedEvent(String type, Date createdAt, String rawCreatedAt, String cid, String channelType, String channelId, User user, Member member) {
        // The superclass receives null; getTitle is overridden below to return cid instead.
        super(null);
        ParamChecks.checkParameter(type, "type");
        ParamChecks.checkParameter(createdAt, "createdAt");
        ParamChecks.checkParameter(rawCreatedAt, "rawCreatedAt");
        ParamChecks.checkParameter(cid, "");
        ParamChecks.checkParameter(channelType, "channelType");
        ParamChecks.checkParameter(channelId, "channelId");
        ParamChecks.checkParameter(user, "user");
        ParamChecks.checkParameter(member, "member");
        this.type = type;
        this.createdAt = createdAt;
        this.rawCreatedAt = rawCreatedAt;
        this.cid = cid;
        this.channelType = channelType;
        this.channelId = channelId;
        this.user = user;
        this.member = member;
    }

    @Override
    public Date getCreatedAt() {
        return this.createdAt;
    }

    @Override
    public String getRawCreatedAt() {
        return this.rawCreatedAt;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof NotificationInvitedEvent)) {
            return false;
        }
        NotificationInvitedEvent notificationInvitedEvent = (NotificationInvitedEvent) other;
        // Each field is compared through ParamChecks.areEqual, in declaration order; the first
        // mismatch returns false.
        if (!ParamChecks.areEqual(this.type, notificationInvitedEvent.type) || !ParamChecks.areEqual(this.createdAt, notificationInvitedEvent.createdAt) || !ParamChecks.areEqual(this.rawCreatedAt, notificationInvitedEvent.rawCreatedAt) || !ParamChecks.areEqual(this.cid, notificationInvitedEvent.cid) || !ParamChecks.areEqual(this.channelType, notificationInvitedEvent.channelType) || !ParamChecks.areEqual(this.channelId, notificationInvitedEvent.channelId) || !ParamChecks.areEqual(this.user, notificationInvitedEvent.user) || !ParamChecks.areEqual(this.member, notificationInvitedEvent.member)) {
            return false;
        }
        return true;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public User getUser() {
        return this.user;
    }

    @Override
    public String getTitle() {
        // The channel's cid serves as the title.
        return this.cid;
    }

    public int hashCode() {
        // Folds the fields with the usual multiplier 31: for two fields a and b it gives a * 31 +
        // b, and each later field multiplies the running total by 31 before adding its own hash.
        // Each field's hashCode is called directly, so every field must be non-null here.
        return (((((((((((((this.type.hashCode() * 31) + this.createdAt.hashCode()) * 31) + this.rawCreatedAt.hashCode()) * 31) + this.cid.hashCode()) * 31) + this.channelType.hashCode()) * 31) + this.channelId.hashCode()) * 31) + this.user.hashCode()) * 31) + this.member.hashCode();
    }

    public Member getMember() {
        return this.member;
    }

    public String toString() {
        String str = this.type;
        Date date = this.createdAt;
        // Lists the fields in declaration order.
        return "NotificationInvitedEvent(type=" + str + ", createdAt=" + date + ", rawCreatedAt=" + this.rawCreatedAt + "" + this.cid + ", channelType=" + this.channelType + ", channelId=" + this.channelId + ", user=" + this.user + ", member=" + this.member + ")";
    }
}
