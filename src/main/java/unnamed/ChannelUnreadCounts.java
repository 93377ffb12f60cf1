/*
 * Value holder for a channel's mention and award unread counters. It turns them into a short label
 * and compares, hashes and prints by value.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

import pdb.app.wording.R;

public final class ChannelUnreadCounts {
   public final int mentionUnread;
   public final int awardUnread;

   public ChannelUnreadCounts(int mentionUnread, int awardUnread) {
      this.mentionUnread = mentionUnread;
      this.awardUnread = awardUnread;
   }

   /**
    * The label is built from fixed pieces, not from the numbers: "[@]" for any positive mention
    * count, then the award text for any positive award count. With mentionUnread=3 and
    * awardUnread=0 the result is "[@]", and with both zero nothing is appended.
    */
   public final String buildUnreadLabel() {
      StringBuilder builder = new StringBuilder();
      if (this.mentionUnread > 0) {
         builder.append("[@]");
      }

      if (this.awardUnread > 0) {
         // Read from the app-wide context, so the text comes from that context's current
         // resources.
         String awardDesc = AppContextProvider.getContext().getString(R.string.chat_new_awrad_desc);
         builder.append(awardDesc);
      }

      String result = builder.toString();
      Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
      return result;
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) return true;
      if (!(other instanceof ChannelUnreadCounts)) return false;
      ChannelUnreadCounts otherCounts = (ChannelUnreadCounts)other;
      if (this.mentionUnread != ((ChannelUnreadCounts)other).mentionUnread) {
         return false;
      } else if (this.awardUnread != otherCounts.awardUnread) {
         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Computed as mentionUnread*31 + awardUnread over the same two fields equals compares; for
      // counts 2 and 5 this gives 67.
      return Integer.hashCode(this.mentionUnread) * 31 + Integer.hashCode(this.awardUnread);
   }

   @Override
   public String toString() {
      return "ChannelExtraUnread(mentionUnread=" + this.mentionUnread + ", awardUnread=" + this.awardUnread + ")";
   }
}
