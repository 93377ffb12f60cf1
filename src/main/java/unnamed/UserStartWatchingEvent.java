/*
 * Immutable event recording that a user started watching a channel. It carries the event type, the
 * creation time as a Date and as raw text, channel identifiers, the watcher count and the user.
 * The constructor passes every reference argument through Checks.checkParam before assigning
 * fields. Equality, hashing and the string form all cover the same eight fields, and the title
 * reported to TitledItem is the cid.
 */
package unnamed;

import io.getstream.chat.android.models.User;

import java.util.Date;

public final class UserStartWatchingEvent extends TitledItem implements UserEvent {
   public final String type;
   public final Date createdAt;
   /**
    * The creation time as originally received text, kept beside the parsed Date and compared
    * separately in equals.
    */
   public final String rawCreatedAt;
   public final String cid;
   /**
    * The only primitive field, so it needs no parameter check and is compared with != in equals.
    */
   public final int watcherCount;
   public final String channelType;
   public final String channelId;
   public final User user;

   public UserStartWatchingEvent(String type, Date createdAt, String rawCreatedAt, String cid, int watcherCount, String channelType, String channelId, User user) {
      // TitledItem gets null here; the title is served by the getTitle override, which returns
      // cid.
      super(null);
      // Every reference argument is checked before any field is assigned; watcherCount is an int
      // and cannot be null.
      Checks.checkParam(type, "type");
      Checks.checkParam(createdAt, "createdAt");
      Checks.checkParam(rawCreatedAt, "rawCreatedAt");
      Checks.checkParam(cid, "");
      Checks.checkParam(channelType, "channelType");
      Checks.checkParam(channelId, "channelId");
      Checks.checkParam(user, "user");
      this.type = type;
      this.createdAt = createdAt;
      this.rawCreatedAt = rawCreatedAt;
      this.cid = cid;
      this.watcherCount = watcherCount;
      this.channelType = channelType;
      this.channelId = channelId;
      this.user = user;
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
      // The same reference returns true at once. Otherwise fields are compared in declaration
      // order, and the first mismatch returns false without checking the rest.
      if (this == other) {
         return true;
      } else if (!(other instanceof UserStartWatchingEvent)) {
         return false;
      } else {
         UserStartWatchingEvent event = (UserStartWatchingEvent) other;
         if (!Checks.areEqual(this.type, event.type)) {
            return false;
         } else if (!Checks.areEqual(this.createdAt, event.createdAt)) {
            return false;
         } else if (!Checks.areEqual(this.rawCreatedAt, event.rawCreatedAt)) {
            return false;
         } else if (!Checks.areEqual(this.cid, event.cid)) {
            return false;
         } else if (this.watcherCount != event.watcherCount) {
            return false;
         } else if (!Checks.areEqual(this.channelType, event.channelType)) {
            return false;
         } else if (!Checks.areEqual(this.channelId, event.channelId)) {
            return false;
         } else {
            // Reached only when all seven earlier fields match, so the user decides the result.
            return Checks.areEqual(this.user, event.user);
         }
      }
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
      // The title is the cid string itself, so two events for the same channel report the same
      // title.
      return this.cid;
   }

   @Override
   public int hashCode() {
      // Folds the eight fields in equals order, multiplying the running total by 31 before adding
      // each next hash, so equal events hash equally. For example, two fields a and b give a*31+b,
      // and int overflow simply wraps.
      return (
                           (
                                    (
                                             (
                                                      ((this.type.hashCode() * 31 + this.createdAt.hashCode()) * 31 + this.rawCreatedAt.hashCode()) * 31 + this.cid.hashCode()
                                                   )
                                                * 31
                                          + Integer.hashCode(this.watcherCount)
                                       )
                                    * 31
                                 + this.channelType.hashCode()
                              )
                           * 31
                        + this.channelId.hashCode()
                     )
                  * 31
               + this.user.hashCode();
   }

   public int getWatcherCount() {
      return this.watcherCount;
   }

   @Override
   public String toString() {
      // Fields are copied to locals and appended in declaration order, giving text that starts
      // with UserStartWatchingEvent(type= and ends with the user followed by a closing
      // parenthesis.
      String type = this.type;
      Date createdAt = this.createdAt;
      String rawCreatedAt = this.rawCreatedAt;
      String cid = this.cid;
      int watcherCount = this.watcherCount;
      String channelType = this.channelType;
      String channelId = this.channelId;
      User user = this.user;
      StringBuilder builder = new StringBuilder();
      builder.append("UserStartWatchingEvent(type=");
      builder.append(type);
      builder.append(", createdAt=");
      builder.append(createdAt);
      builder.append(", rawCreatedAt=");
      builder.append(rawCreatedAt);
      builder.append("");
      builder.append(cid);
      builder.append(", watcherCount=");
      builder.append(watcherCount);
      builder.append(", channelType=");
      builder.append(channelType);
      builder.append(", channelId=");
      builder.append(channelId);
      builder.append(", user=");
      builder.append(user);
      builder.append(")");
      return builder.toString();
   }
}
