/*
 * Immutable event for a rejected channel invite. It holds the event type, the creation time in
 * parsed and raw form, the channel identifiers, the user, the member and the channel. The
 * constructor rejects null for every argument, so all nine fields are non-null afterwards, which
 * lets hashCode call hashCode on each field directly. Equality, hashing and toString all cover the
 * same nine fields, and getTitle exposes the cid.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import io.getstream.chat.android.models.Channel;
import io.getstream.chat.android.models.Member;
import io.getstream.chat.android.models.User;

import java.util.Date;

public final class NotificationInviteRejectedEvent extends TitledItem implements UserBearingEvent, ChannelScopedEvent {
   public final String type;

   /**
    * Kept alongside rawCreatedAt, and equals compares both, so two events with the same instant
    * but different raw text are not equal.
    */
   public final Date createdAt;

   public final String rawCreatedAt;

   /**
    * Also returned by getTitle.
    */
   public final String cid;

   public final String channelType;

   public final String channelId;

   public final User user;

   public final Member member;

   public final Channel channel;

   public NotificationInviteRejectedEvent(String type, Date createdAt, String rawCreatedAt, String cid, String channelType, String channelId, User user, Member member, Channel channel) {
      // Passes null to the parent constructor; getTitle below returns cid.
      super(null);
      // Each check throws, naming the parameter, when its argument is null, so a failed
      // construction assigns no field.
      Intrinsics.checkNotNullParameter(type, "type");
      Intrinsics.checkNotNullParameter(createdAt, "createdAt");
      Intrinsics.checkNotNullParameter(rawCreatedAt, "rawCreatedAt");
      Intrinsics.checkNotNullParameter(cid, "cid");
      Intrinsics.checkNotNullParameter(channelType, "channelType");
      Intrinsics.checkNotNullParameter(channelId, "channelId");
      Intrinsics.checkNotNullParameter(user, "user");
      Intrinsics.checkNotNullParameter(member, "member");
      Intrinsics.checkNotNullParameter(channel, "channel");
      this.type = type;
      this.createdAt = createdAt;
      this.rawCreatedAt = rawCreatedAt;
      this.cid = cid;
      this.channelType = channelType;
      this.channelId = channelId;
      this.user = user;
      this.member = member;
      this.channel = channel;
   }

   @Override
   public Date getCreatedAt() {
      return this.createdAt;
   }

   @Override
   public String getRawCreatedAt() {
      return this.rawCreatedAt;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof NotificationInviteRejectedEvent)) return false;
      NotificationInviteRejectedEvent otherEvent = (NotificationInviteRejectedEvent) other;
      // Fields are compared in declaration order with the null-tolerant Intrinsics.areEqual,
      // stopping at the first mismatch.
      if (!Intrinsics.areEqual(this.type, ((NotificationInviteRejectedEvent) other).type)) {
         return false;
      } else if (!Intrinsics.areEqual(this.createdAt, otherEvent.createdAt)) {
         return false;
      } else if (!Intrinsics.areEqual(this.rawCreatedAt, otherEvent.rawCreatedAt)) {
         return false;
      } else if (!Intrinsics.areEqual(this.cid, otherEvent.cid)) {
         return false;
      } else if (!Intrinsics.areEqual(this.channelType, otherEvent.channelType)) {
         return false;
      } else if (!Intrinsics.areEqual(this.channelId, otherEvent.channelId)) {
         return false;
      } else if (!Intrinsics.areEqual(this.user, otherEvent.user)) {
         return false;
      } else if (!Intrinsics.areEqual(this.member, otherEvent.member)) {
         return false;
      } else return Intrinsics.areEqual(this.channel, otherEvent.channel);
   }

   @Override
   public String getType() {
      return this.type;
   }

   @Override
   public User getUser() {
      return this.user;
   }

   /**
    * The title is the channel cid, not the type or the channel name.
    */
   @Override
   public String getTitle() {
      return this.cid;
   }

   @Override
   public int hashCode() {
      // Folds the nine field hashes in declaration order as h = h*31 + next, over the same fields
      // equals compares. If type hashed to 1 and createdAt to 2, the first step would give 1*31+2
      // = 33.
      return (
                  ((((((this.type.hashCode() * 31 + this.createdAt.hashCode()) * 31 + this.rawCreatedAt.hashCode()) * 31 + this.cid.hashCode()) * 31
                     + this.channelType.hashCode())
                     * 31
                     + this.channelId.hashCode())
                     * 31
                     + this.user.hashCode())
                  * 31
               + this.member.hashCode())
            * 31
         + this.channel.hashCode();
   }

   public Channel getChannel() {
      return this.channel;
   }

   public Member getMember() {
      return this.member;
   }

   @Override
   public String toString() {
      // The output lists all nine fields in declaration order.
      String type = this.type;
      Date createdAt = this.createdAt;
      String rawCreatedAt = this.rawCreatedAt;
      String cid = this.cid;
      String channelType = this.channelType;
      String channelId = this.channelId;
      User user = this.user;
      Member member = this.member;
      Channel channel = this.channel;
      return "NotificationInviteRejectedEvent(type="
         + type
         + ", createdAt="
         + createdAt
         + ", rawCreatedAt="
         + rawCreatedAt
         + ", cid="
         + cid
         + ", channelType="
         + channelType
         + ", channelId="
         + channelId
         + ", user="
         + user
         + ", member="
         + member
         + ", channel="
         + channel
         + ")";
   }
}
