/*
 * Reads Stream chat messages and attachments and turns their typed fields and loosely typed
 * extra-data maps into values the app's chat UI uses. Predicates classify messages and attachments
 * (deleted, reply, image, link, giphy, audio), and getters pull nested app payloads such as
 * awards, group invitations, IRL posts and emoji counts out of extra data, giving null or a fixed
 * default when a key is missing or has an unexpected type. buildReactionItems turns reactions into
 * grouped UI items and records animated keys in a caller-owned set. getPreviewImage and
 * copyContent combine the image checks with the URL and size getters, and getPreviewImage
 * delegates attachment mapping to MessageImageMapper.
 */
package unnamed;

import android.content.Context;

import io.getstream.chat.android.models.Attachment;
import io.getstream.chat.android.models.Message;
import io.getstream.chat.android.models.Reaction;
import io.getstream.chat.android.models.User;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import pdb.app.common.UserContext;
import pdb.app.im.MessageImage;
import pdb.app.repo.award.Award;
import pdb.app.repo.common.PreviewImage;
import pdb.app.repo.user.BasicUser;

public abstract class ChatMessageExtKt {
   /**
    * True only when the extra-data entry "customMessageType" is exactly the string "awardMessage";
    * the payload itself is parsed by getAwardMessage.
    */
   public static final boolean isAwardMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      return Intrinsics.areEqual(getCustomMessageType(message), "awardMessage");
   }

   public static final boolean isDeleted(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      return message.getDeletedAt() != null;
   }

   /**
    * Only a Boolean TRUE under "isGiphy" counts; a string "true" or a missing key gives false.
    */
   public static final boolean isGiphy(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      return Intrinsics.areEqual(attachment.getExtraData().get("isGiphy"), Boolean.TRUE);
   }

   /**
    * An attachment is an image when its type is "pdb_image", or its type is "image" and it does
    * not also look like a link. An "image" attachment that is a link (for example fileSize 0 with
    * an og URL) passes only if its mime type passes the wz5.K check, and any attachment whose
    * extra-data "type" is "pdb_image" also passes.
    */
   public static final boolean isImageAttachment(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      boolean result;
      if(!Intrinsics.areEqual(attachment.getType(), "pdb_image")
         && (!Intrinsics.areEqual(attachment.getType(), "image") || isLinkAttachment(attachment))) {
         String mimeType = attachment.getMimeType();
         if(mimeType != null && wz5.K(mimeType, "image", false, 2, null) && Intrinsics.areEqual(attachment.getType(), "image") ||
            Intrinsics.areEqual(attachment.getExtraData().get("type"), "pdb_image")) {
            result = true;
         } else {
            result = false;
         }
      } else {
         result = true;
      }

      return result;
   }

   /**
    * The empty-collection check returns false early; otherwise the result is true as soon as one
    * attachment passes isImageAttachment, so order does not matter.
    */
   public static final boolean hasImageAttachment(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Iterable<Attachment> attachments = message.getAttachments();
      if (attachments instanceof Collection && ((Collection) attachments).isEmpty()) {
         return false;
      }

      for (Attachment attachment : attachments) {
         if (isImageAttachment(attachment)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Used by isImageAttachment to keep link previews out of the image path.
    */
   public static final boolean isLinkAttachment(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      boolean result;
      if(Intrinsics.areEqual(attachment.getType(), "link")) {
         result = true;
      } else {
         // no file but an og URL also counts as a link
         CharSequence ogUrl = attachment.getOgUrl();
         result = attachment.getFileSize() == 0 && ogUrl != null && ogUrl.length() != 0;
      }

      return result;
   }

   public static final boolean isPaperPlane(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      return Intrinsics.areEqual(attachment.getType(), "paper_plane");
   }

   /**
    * A null or empty reply id both mean the message is not a reply.
    */
   public static final boolean isReply(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      CharSequence replyMessageId = message.getReplyMessageId();
      return replyMessageId != null && replyMessageId.length() != 0;
   }

   /**
    * The SDK field wins; the extra-data fallback is accepted only if it is an Integer, so a value
    * stored as another number type, such as Double 480.0, yields null.
    */
   public static final Integer getOriginalHeight(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      Integer height = attachment.getOriginalHeight();
      if (height == null) {
         Object extraHeight = attachment.getExtraData().get("originalHeight");
         height = extraHeight instanceof Integer ? (Integer)extraHeight : null;
      }

      return height;
   }

   /**
    * Same lookup order as getOriginalHeight, but a missing or non-Integer height returns
    * defaultValue, e.g. null field plus extra "originalHeight" = 720 gives 720, and neither gives
    * defaultValue.
    */
   public static final int getOriginalHeightOrDefault(Attachment attachment, int defaultValue) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      Integer height = attachment.getOriginalHeight();
      if (height != null) {
         defaultValue = height;
      } else {
         Object extraHeight = attachment.getExtraData().get("originalHeight");
         Integer extraValue = extraHeight instanceof Integer ? (Integer)extraHeight : null;
         if (extraValue != null) {
            defaultValue = extraValue;
         }
      }

      return defaultValue;
   }

   // bit 0 of the mask selects the default value of 1
   public static int getOriginalHeightOrDefault$default(Attachment attachment, int defaultValue, int mask, Object marker) {
      // When the bit is set, any defaultValue the caller passed is discarded.
      if ((mask & 1) != 0) {
         defaultValue = 1;
      }

      return getOriginalHeightOrDefault(attachment, defaultValue);
   }

   /**
    * Mirrors getOriginalHeight: SDK field first, then an Integer under "originalWidth", otherwise
    * null.
    */
   public static final Integer getOriginalWidth(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      Integer width = attachment.getOriginalWidth();
      if (width == null) {
         Object extraWidth = attachment.getExtraData().get("originalWidth");
         width = extraWidth instanceof Integer ? (Integer)extraWidth : null;
      }

      return width;
   }

   /**
    * Mirrors getOriginalHeightOrDefault for width; defaultValue is returned unchanged when neither
    * source holds an Integer.
    */
   public static final int getOriginalWidthOrDefault(Attachment attachment, int defaultValue) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      Integer width = attachment.getOriginalWidth();
      if (width != null) {
         defaultValue = width;
      } else {
         Object extraWidth = attachment.getExtraData().get("originalWidth");
         Integer extraValue = extraWidth instanceof Integer ? (Integer)extraWidth : null;
         if (extraValue != null) {
            defaultValue = extraValue;
         }
      }

      return defaultValue;
   }

   // bit 0 of the mask selects the default value of 1
   public static int getOriginalWidthOrDefault$default(Attachment attachment, int defaultValue, int mask, Object marker) {
      if ((mask & 1) != 0) {
         defaultValue = 1;
      }

      return getOriginalWidthOrDefault(attachment, defaultValue);
   }

   /**
    * Returns a URL string when getPreviewUrl finds one, otherwise the attachment's upload object,
    * which may also be null, so callers receive either type.
    */
   public static final Object getThumbOrUpload(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      Object previewUrl = getPreviewUrl(attachment);
      Object result = previewUrl;
      if (previewUrl == null) {
         result = attachment.getUpload();
      }

      return result;
   }

   /**
    * Tries four sources in order: thumbUrl, extra "previewUrl", imageUrl, extra "imageUrl"; the
    * first non-null wins, so an empty string at an earlier step stops the search.
    */
   public static final String getPreviewUrl(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      String url = attachment.getThumbUrl();
      if (url == null) {
         Object previewUrl = attachment.getExtraData().get("previewUrl");
         url = previewUrl instanceof String ? (String)previewUrl : null;
         if (url == null) {
            url = attachment.getImageUrl();
            if (url == null) {
               Object imageUrl = attachment.getExtraData().get("imageUrl");
               url = imageUrl instanceof String ? (String)imageUrl : null;
            }
         }
      }

      return url;
   }

   /**
    * Returns null for deleted messages, otherwise a list of ReactionGroupItem. A reaction item
    * animates only when its time is after animateAfter and its key (message id plus reaction type)
    * is newly added to reactionAnimMap; Set.add returns false for a key already present, so each
    * key animates at most once per set, and because of short-circuiting an old reaction never adds
    * its key. A reaction without createdAt uses the current time, so it animates whenever
    * animateAfter lies in the past.
    */
   public static final List buildReactionItems(Message message, Map reactionMap, long animateAfter, Set reactionAnimMap) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Intrinsics.checkNotNullParameter(reactionMap, "reactionMap");
      Intrinsics.checkNotNullParameter(reactionAnimMap, "reactionAnimMap");
      List items;
      if(isDeleted(message)) {
         items = null;
      } else if(message.getReactionCounts().size() == 1
            && ((Number)((Map.Entry)fi0.s0(message.getReactionCounts().entrySet())).getValue()).intValue() == 2) {
         // one reaction type counted twice: all users share a single group
         List groupItems = wh0.c();
         List<User> users = new ArrayList<>();
         // Reactions with a null user add no UserReactionItem, so the group can hold fewer user
         // items than reactions.
         for (Reaction reaction : message.getLatestReactions()) {
            User user = reaction.getUser();
            if (user != null) {
               users.add(user);
            }
         }

         for (User user : users) {
            groupItems.add(new UserReactionItem(user));
         }

         ReactionItemFactory.Companion factory = ReactionItemFactory.Companion;
         String reactionType = (String)fi0.s0(message.getReactionCounts().keySet());
         // The timestamp for the single animation check comes from the reaction fi0.G0 returns; if
         // it is null or has no createdAt, the current time is used.
         Reaction lastReaction = (Reaction)fi0.G0(message.getLatestReactions());
         Date createdAt;
         long time;
         if (lastReaction != null && (createdAt = lastReaction.getCreatedAt()) != null) {
            time = createdAt.getTime();
         } else {
            time = System.currentTimeMillis();
         }

         groupItems.add(factory.create(reactionType, reactionMap,
               time > animateAfter && reactionAnimMap.add(message.getId() + (String)fi0.s0(message.getReactionCounts().keySet())),
               message.getId() + (String)fi0.s0(message.getReactionCounts().keySet())));
         // The result holds one group: every user item followed by one reaction item for the
         // shared type.
         items = wh0.e(new ReactionGroupItem(wh0.a(groupItems)));
      } else {
         List groupItems = wh0.c();
         // LinkedHashMap keeps users in the order their first reaction appears in latestReactions,
         // and accepts a null user as its own key.
         Map<User, List<Reaction>> reactionsByUser = new LinkedHashMap<>();
         for (Reaction reaction : message.getLatestReactions()) {
            User user = reaction.getUser();
            List<Reaction> userReactions = reactionsByUser.get(user);
            if (userReactions == null) {
               userReactions = new ArrayList<>();
               reactionsByUser.put(user, userReactions);
            }

            userReactions.add(reaction);
         }

         for (Map.Entry<User, List<Reaction>> entry : reactionsByUser.entrySet()) {
            User user = entry.getKey();
            List userItems = wh0.c();
            // A null-user group gets reaction items but no user item.
            if (user != null) {
               userItems.add(new UserReactionItem(user));
            }

            // newest reactions first
            Iterable<Reaction> sortedReactions = (Iterable<Reaction>)fi0.b1(entry.getValue(), new Comparator<Reaction>() {
               @Override
               public final int compare(Reaction first, Reaction second) {
                  Date secondCreatedAt = second.getCreatedAt();
                  Long secondTime = secondCreatedAt != null ? secondCreatedAt.getTime() : System.currentTimeMillis();
                  Date firstCreatedAt = first.getCreatedAt();
                  return xj0.a(secondTime, firstCreatedAt != null ? firstCreatedAt.getTime() : System.currentTimeMillis());
               }
            });
            // Each reaction becomes its own item with its own animation check, so one user with
            // "like" and "love" gets two items with keys id+"like" and id+"love".
            Collection reactionItems = new ArrayList(yh0.x(sortedReactions, 10));
            for (Reaction reaction : sortedReactions) {
               ReactionItemFactory.Companion factory = ReactionItemFactory.Companion;
               String type = reaction.getType();
               Date createdAt = reaction.getCreatedAt();
               reactionItems.add(factory.create(type, reactionMap,
                     (createdAt != null ? createdAt.getTime() : System.currentTimeMillis()) > animateAfter
                     && reactionAnimMap.add(message.getId() + reaction.getType()),
                     message.getId() + reaction.getType()));
            }

            userItems.addAll(reactionItems);
            // One group per user, in the order the map preserved.
            groupItems.add(new ReactionGroupItem(wh0.a(userItems)));
         }

         items = wh0.a(groupItems);
      }

      return items;
   }

   /**
    * Only Double values are accepted: "duration" first, then "audioDurationInSec"; the value is
    * narrowed to float, and an Integer or String value yields null.
    */
   public static final Float getDuration(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      Object duration = attachment.getExtraData().get("duration");
      Float result = null;
      if (duration instanceof Double) {
         result = (float)((Double)duration).doubleValue();
      } else {
         Object audioDuration = attachment.getExtraData().get("audioDurationInSec");
         if (audioDuration instanceof Double) {
            result = (float)((Double)audioDuration).doubleValue();
         }
      }

      return result;
   }

   /**
    * Parses the nested "awardMessage" map, returning null unless "award", "fromUser" and "toUser"
    * are all maps with a String "id". A map whose id is missing returns null at once, before the
    * other parts are read. Missing or wrongly typed name and title become "", price and rewards
    * become 0.0 unless stored as Double, and preview, lottie and username may stay null.
    */
   public static final AwardMessage getAwardMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object awardMessage = message.getExtraData().get("awardMessage");
      Map awardMessageMap = awardMessage instanceof Map ? (Map)awardMessage : null;
      if (awardMessageMap == null) {
         return null;
      }

      Object awardValue = awardMessageMap.get("award");
      Award award;
      if (awardValue instanceof Map) {
         Map awardMap = (Map)awardValue;
         Object idValue = awardMap.get("id");
         String id = idValue instanceof String ? (String)idValue : null;
         if (id == null) {
            return null;
         }

         Object previewValue = awardMap.get("preview");
         String preview = previewValue instanceof String ? (String)previewValue : null;
         Object lottieValue = awardMap.get("lottie");
         String lottie = lottieValue instanceof String ? (String)lottieValue : null;
         Object nameValue = awardMap.get("name");
         String name = nameValue instanceof String ? (String)nameValue : null;
         if (name == null) {
            name = "";
         }

         Object titleValue = awardMap.get("title");
         String title = titleValue instanceof String ? (String)titleValue : null;
         if (title == null) {
            title = "";
         }

         Object priceValue = awardMap.get("price");
         double price = priceValue instanceof Double ? ((Double)priceValue).doubleValue() : 0.0;
         Object rewardsValue = awardMap.get("rewards");
         double rewards = rewardsValue instanceof Double ? ((Double)rewardsValue).doubleValue() : 0.0;
         // default-argument constructor: the mask leaves the remaining field at its default
         award = new Award(id, preview, lottie, name, title, price, rewards, null, 128, null);
      } else {
         award = null;
      }

      Object fromUserValue = awardMessageMap.get("fromUser");
      BasicUser fromUser;
      if (fromUserValue instanceof Map) {
         Map fromUserMap = (Map)fromUserValue;
         Object idValue = fromUserMap.get("id");
         String id = idValue instanceof String ? (String)idValue : null;
         if (id == null) {
            return null;
         }

         Object usernameValue = fromUserMap.get("username");
         String username = usernameValue instanceof String ? (String)usernameValue : null;
         fromUser = new BasicUser(id, username, null, null, null, null, null, null, 248, null);
      } else {
         fromUser = null;
      }

      Object toUserValue = awardMessageMap.get("toUser");
      BasicUser toUser;
      if (toUserValue instanceof Map) {
         Map toUserMap = (Map)toUserValue;
         Object idValue = toUserMap.get("id");
         String id = idValue instanceof String ? (String)idValue : null;
         if (id == null) {
            return null;
         }

         Object usernameValue = toUserMap.get("username");
         String username = usernameValue instanceof String ? (String)usernameValue : null;
         toUser = new BasicUser(id, username, null, null, null, null, null, null, 248, null);
      } else {
         toUser = null;
      }

      // The three checks make every part required: a payload with a valid award but no "toUser"
      // map still yields null.
      if (award == null) {
         return null;
      }

      if (fromUser == null) {
         return null;
      }

      if (toUser == null) {
         return null;
      }

      return new AwardMessage(award, fromUser, toUser);
   }

   /**
    * The first image attachment decides what is copied: its imageUrl if present, or nothing at all
    * if that image has no imageUrl, with no fallback to text. Only messages without an image
    * attachment copy getCopyText.
    */
   public static final void copyContent(Message message, Context context) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Intrinsics.checkNotNullParameter(context, "context");
      Attachment imageAttachment = null;
      for (Attachment attachment : message.getAttachments()) {
         if (isImageAttachment(attachment)) {
            imageAttachment = attachment;
            break;
         }
      }

      if (imageAttachment != null) {
         String imageUrl = imageAttachment.getImageUrl();
         if (imageUrl == null) {
            return;
         }

         // The $default call with mask 2 leaves the third argument at its default.
         ClipboardUtils.copy$default(context, imageUrl, null, 2, null);
         return;
      }

      ClipboardUtils.copy$default(context, getCopyText(message), null, 2, null);
   }

   /**
    * Prefers the server timestamp, then the local creation time; with neither, Long.MAX_VALUE
    * gives a value larger than any real timestamp.
    */
   public static final long getCreatedTime(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Date createdAt = message.getCreatedAt();
      if (createdAt == null) {
         createdAt = message.getCreatedLocallyAt();
      }

      return createdAt != null ? createdAt.getTime() : Long.MAX_VALUE;
   }

   /**
    * Returns null rather than false when the flag is absent or not a Boolean, so callers can tell
    * "unknown" from "unchecked".
    */
   public static final Boolean isReadChecked(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object readChecked = message.getExtraData().get("chatMessageReadChecked");
      return readChecked instanceof Boolean ? (Boolean)readChecked : null;
   }

   /**
    * An extra "copyText" String overrides the message text, e.g. a formatted copy of a custom
    * message.
    */
   public static final String getCopyText(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object copyText = message.getExtraData().get("copyText");
      String text = copyText instanceof String ? (String)copyText : null;
      return text == null ? message.getText() : text;
   }

   public static final String getCustomMessageType(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object type = message.getExtraData().get("customMessageType");
      return type instanceof String ? (String)type : null;
   }

   /**
    * Maps a count to a size: 1 gives 56, 2 gives 48, 3 gives 40, 4 gives 32, 5 or more gives 24,
    * and 0 or a negative count gives 16.
    */
   public static final float getEmojiSize(int count) {
      return 5 <= count && Integer.MAX_VALUE >= count?24.0F:(count == 4?32.0F:(count == 3?40.0F:(count == 2?48.0F:(count == 1?56.0F:16.0F))));
   }

   /**
    * A missing or non-Integer "fullAllEmojiCount" reads as 0.
    */
   public static final int getFullAllEmojiCount(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object countValue = message.getExtraData().get("fullAllEmojiCount");
      Integer count = countValue instanceof Integer ? (Integer)countValue : null;
      return count != null ? count.intValue() : 0;
   }

   /**
    * A missing count gives 16 directly, the same size getEmojiSize returns for 0, so this matches
    * getEmojiSize(getFullAllEmojiCount(message)).
    */
   public static final float getEmojiSizeForMessage(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object countValue = message.getExtraData().get("fullAllEmojiCount");
      Object value = countValue;
      if (!(countValue instanceof Integer)) {
         value = null;
      }

      Integer count = (Integer)value;
      float size;
      if (count != null) {
         size = getEmojiSize(count.intValue());
      } else {
         size = 16.0F;
      }

      return size;
   }

   /**
    * Reads "content" from the "groupChatInvitation" map; a missing map or a non-String value gives
    * null.
    */
   public static final String getGroupChatInvitationContent(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object invitation = message.getExtraData().get("groupChatInvitation");
      Map invitationMap;
      if (invitation instanceof Map) {
         invitationMap = (Map)invitation;
      } else {
         invitationMap = null;
      }

      Object content;
      if (invitationMap != null) {
         content = invitationMap.get("content");
      } else {
         content = null;
      }

      return content instanceof String ? (String)content : null;
   }

   /**
    * Same lookup as getGroupChatInvitationContent, for the "footer" key.
    */
   public static final String getGroupChatInvitationFooter(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object invitation = message.getExtraData().get("groupChatInvitation");
      Map invitationMap;
      if (invitation instanceof Map) {
         invitationMap = (Map)invitation;
      } else {
         invitationMap = null;
      }

      Object footer;
      if (invitationMap != null) {
         footer = invitationMap.get("footer");
      } else {
         footer = null;
      }

      return footer instanceof String ? (String)footer : null;
   }

   /**
    * Goes two levels deep: "groupChatInvitation", then its "image" map, then "picURL"; either map
    * missing gives null.
    */
   public static final String getGroupChatInvitationPicUrl(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object invitation = message.getExtraData().get("groupChatInvitation");
      Map invitationMap;
      if (invitation instanceof Map) {
         invitationMap = (Map)invitation;
      } else {
         invitationMap = null;
      }

      Object image;
      if (invitationMap != null) {
         image = invitationMap.get("image");
      } else {
         image = null;
      }

      Map imageMap;
      if (image instanceof Map) {
         imageMap = (Map)image;
      } else {
         imageMap = null;
      }

      String picUrl;
      if (imageMap != null) {
         // The value is cast to String directly instead of being type-checked like the other keys.
         picUrl = (String)imageMap.get("picURL");
      } else {
         picUrl = null;
      }

      return picUrl;
   }

   /**
    * Same lookup as getGroupChatInvitationContent, for the "jumpLink" key.
    */
   public static final String getGroupChatInvitationJumpLink(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object invitation = message.getExtraData().get("groupChatInvitation");
      Map invitationMap;
      if (invitation instanceof Map) {
         invitationMap = (Map)invitation;
      } else {
         invitationMap = null;
      }

      Object jumpLink;
      if (invitationMap != null) {
         jumpLink = invitationMap.get("jumpLink");
      } else {
         jumpLink = null;
      }

      return jumpLink instanceof String ? (String)jumpLink : null;
   }

   /**
    * Same lookup as getGroupChatInvitationContent, for the "title" key.
    */
   public static final String getGroupChatInvitationTitle(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object invitation = message.getExtraData().get("groupChatInvitation");
      Map invitationMap;
      if (invitation instanceof Map) {
         invitationMap = (Map)invitation;
      } else {
         invitationMap = null;
      }

      Object title;
      if (invitationMap != null) {
         title = invitationMap.get("title");
      } else {
         title = null;
      }

      return title instanceof String ? (String)title : null;
   }

   /**
    * Unlike the invitation getters, the IRL getters call toString, so a non-string value such as a
    * number is returned as text instead of null.
    */
   public static final String getIrlEmoji(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object irlMessage = message.getExtraData().get("irlMessage");
      Map irlMap = irlMessage instanceof Map ? (Map)irlMessage : null;
      if (irlMap != null) {
         Object emoji = irlMap.get("emoji");
         if (emoji != null) {
            return emoji.toString();
         }
      }

      return null;
   }

   /**
    * Reads "irlMessage", then its "image" map, then "picURL", converting any non-null value with
    * toString.
    */
   public static final String getIrlImageUrl(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object irlMessage = message.getExtraData().get("irlMessage");
      Map irlMap;
      if (irlMessage instanceof Map) {
         irlMap = (Map)irlMessage;
      } else {
         irlMap = null;
      }

      Object image;
      if (irlMap != null) {
         image = irlMap.get("image");
      } else {
         image = null;
      }

      Map imageMap;
      if (image instanceof Map) {
         imageMap = (Map)image;
      } else {
         imageMap = null;
      }

      if (imageMap != null) {
         Object picUrl = imageMap.get("picURL");
         if (picUrl != null) {
            return picUrl.toString();
         }
      }

      return null;
   }

   /**
    * True only for a Boolean TRUE under "isAvatar" inside "irlMessage".
    */
   public static final boolean isIrlAvatar(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object irlMessage = message.getExtraData().get("irlMessage");
      Map irlMap;
      if (irlMessage instanceof Map) {
         irlMap = (Map)irlMessage;
      } else {
         irlMap = null;
      }

      return irlMap != null && Intrinsics.areEqual(irlMap.get("isAvatar"), Boolean.TRUE);
   }

   /**
    * Same lookup as getIrlEmoji, for the "source" key.
    */
   public static final String getIrlSource(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object irlMessage = message.getExtraData().get("irlMessage");
      Map irlMap = irlMessage instanceof Map ? (Map)irlMessage : null;
      if (irlMap != null) {
         Object source = irlMap.get("source");
         if (source != null) {
            return source.toString();
         }
      }

      return null;
   }

   /**
    * Same lookup as getIrlEmoji, for the "text" key.
    */
   public static final String getIrlText(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object irlMessage = message.getExtraData().get("irlMessage");
      Map irlMap = irlMessage instanceof Map ? (Map)irlMessage : null;
      if (irlMap != null) {
         Object text = irlMap.get("text");
         if (text != null) {
            return text.toString();
         }
      }

      return null;
   }

   /**
    * Reads "joinGroup", then its "user" map, then a String "id"; any missing level or non-String
    * id gives null.
    */
   public static final String getJoinGroupUserId(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object joinGroup = message.getExtraData().get("joinGroup");
      Map joinGroupMap;
      if (joinGroup instanceof Map) {
         joinGroupMap = (Map)joinGroup;
      } else {
         joinGroupMap = null;
      }

      Object user;
      if (joinGroupMap != null) {
         user = joinGroupMap.get("user");
      } else {
         user = null;
      }

      Map userMap;
      if (user instanceof Map) {
         userMap = (Map)user;
      } else {
         userMap = null;
      }

      String userId;
      if (userMap != null) {
         Object id = userMap.get("id");
         userId = id instanceof String ? (String)id : null;
      } else {
         userId = null;
      }

      return userId;
   }

   /**
    * Same path as getJoinGroupUserId, reading "username" instead of "id".
    */
   public static final String getJoinGroupUsername(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Object joinGroup = message.getExtraData().get("joinGroup");
      Map joinGroupMap;
      if (joinGroup instanceof Map) {
         joinGroupMap = (Map)joinGroup;
      } else {
         joinGroupMap = null;
      }

      Object user;
      if (joinGroupMap != null) {
         user = joinGroupMap.get("user");
      } else {
         user = null;
      }

      Map userMap;
      if (user instanceof Map) {
         userMap = (Map)user;
      } else {
         userMap = null;
      }

      String username;
      if (userMap != null) {
         Object name = userMap.get("username");
         username = name instanceof String ? (String)name : null;
      } else {
         username = null;
      }

      return username;
   }

   /**
    * A non-empty IRL image URL takes precedence and is built directly with fixed ratio, 1x1 size,
    * "image/jpeg" and giphy off. Otherwise the first attachment passing isImageAttachment is
    * mapped by MessageImageMapper, and a message with no image attachment gives null.
    */
   public static final PreviewImage getPreviewImage(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      CharSequence irlImageUrl = getIrlImageUrl(message);
      boolean noIrlImage;
      if(irlImageUrl != null && irlImageUrl.length() != 0) {
         noIrlImage = false;
      } else {
         noIrlImage = true;
      }

      PreviewImage previewImage;
      if(noIrlImage) {
         if(hasImageAttachment(message)) {
            for (Attachment attachment : message.getAttachments()) {
               if (isImageAttachment(attachment)) {
                  return (PreviewImage)Mappings.mapTo(attachment, MessageImageMapper.INSTANCE);
               }
            }

            // Reached only if no attachment matches after hasImageAttachment found one, since both
            // use the same predicate.
            throw new NoSuchElementException("Collection contains no element matching the predicate.");
         }

         previewImage = null;
      } else {
         String imageUrl = getIrlImageUrl(message);
         String assetUrl;
         if(imageUrl == null) {
            assetUrl = "";
         } else {
            assetUrl = imageUrl;
         }

         previewImage = new MessageImage(getIrlImageUrl(message), assetUrl, 0.5625F, 1, 1, "image/jpeg", false);
      }

      return previewImage;
   }

   /**
    * Chooses an i18n key depending on who sent the message and returns that translation only when
    * it differs from the original text. For the current user's own messages the key is the first
    * one in the map's key order that passes the wz5.w check against "_text" and is not the
    * sender's own key; for others it is the device language plus "_text", e.g. "fr" gives
    * "fr_text". A missing key or a translation equal to message.getText() gives null.
    */
   public static final String getTranslatedText(Message message) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Map<String, String> i18n = message.getI18n();
      boolean isCurrentUser = UserContext.Companion.isCurrentUserId(message.getUser().getId());
      String key;
      if(isCurrentUser) {
         // pick the first translated text that is not the sender's own entry
         String ownKey = UserKeys.getUserKey(message.getUser()) + "_text";
         String found = null;
         for (String candidate : i18n.keySet()) {
            if (wz5.w(candidate, "_text", false, 2, null) && !candidate.contentEquals(ownKey)) {
               found = candidate;
               break;
            }
         }

         key = found;
      } else {
         key = ImManager.INSTANCE.getDeviceLanguage() + "_text";
      }

      String translated = (String)i18n.get(key);
      return translated != null && !Intrinsics.areEqual(translated, message.getText()) ? translated : null;
   }

   public static final boolean isAudio(Attachment attachment) {
      Intrinsics.checkNotNullParameter(attachment, "<this>");
      return Intrinsics.areEqual(attachment.getType(), "audio");
   }

   /**
    * Checks the plain id list first, then the full mentioned-user objects, so a mention recorded
    * in either list counts.
    */
   public static final boolean isUserMentioned(Message message, String userId) {
      Intrinsics.checkNotNullParameter(message, "<this>");
      Intrinsics.checkNotNullParameter(userId, "userId");
      if(message.getMentionedUsersIds().contains(userId)) {
         return true;
      }

      for (User user : message.getMentionedUsers()) {
         if (Intrinsics.areEqual(user.getId(), userId)) {
            return true;
         }
      }

      return false;
   }
}
