/*
 * Kotlin-style extension helpers over ContentItem for showing posts. applyContentFunctions builds
 * the displayed text: appendAiMention can prepend a mention, and indexesOf finds each function's
 * pattern so that a MentionSpan can be placed at the shifted position. buildPopupMenuItems
 * assembles the context menu in a fixed order, and each item's top margin depends on how many
 * items precede it. The $default methods fill omitted arguments from a bitmask and then delegate.
 */
package unnamed;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.style.ForegroundColorSpan;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pdb.app.base.router.BasicCoverNameInfo;
import pdb.app.base.router.Router;
import pdb.app.base.span.MentionSpan;
import app.base.ui.popup.MenuPopup.MenuItem;
import pdb.app.base.wigets.PBDTextView.SafeSpannableStringBuilder;
import pdb.app.base.wigets.RouterURLSpan;
import pdb.app.repo.common.VoteType;
import pdb.app.repo.community.CommunityPost;
import pdb.app.repo.post.ContentFunction;

public abstract class PostContentUtils {
   public static final void appendAiMention(SafeSpannableStringBuilder builder, final AIFriendItem mentionedAI) {
      // Prefers the top context and falls back to the application context when there is none.
      Context context = ContextHolder2.getTopContext();
      if (context == null) {
         context = AppContextProvider.getContext();
      }

      Object[] spans = new Object[2];
      spans[0] = new ForegroundColorSpan(ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.sematic_link));

      // Click action of the mention: opens the mentioned AI friend.
      final class OpenAiFriendAction extends Lambda implements Function1 {
         final AIFriendItem mentionedAI;

         public OpenAiFriendAction(AIFriendItem mentionedAI) {
            super(1);
            this.mentionedAI = mentionedAI;
         }

         @Override
         public Object invoke(Object o) {
            invoke((String) o);
            return Unit.INSTANCE;
         }

         /**
          * The string argument must be non-null but is otherwise ignored; navigation uses only the
          * captured mentionedAI id.
          */
         public final void invoke(String it) {
            Intrinsics.checkNotNullParameter(it, "it");
            Router.INSTANCE.toAIFriend(mentionedAI.getId());
         }
      }

      spans[1] = new RouterURLSpan(
         "",
         new OpenAiFriendAction(mentionedAI),
         false
      );
      // start is read before appending, so both spans cover exactly "@" plus the name: on an empty
      // builder with name "Ann" the range is 0 to 4.
      int start = builder.length();
      builder.append("@");
      builder.append(mentionedAI.getName());

      for (int i = 0; i < 2; i++) {
         builder.setSpan(spans[i], start, builder.length(), 17);
      }

      builder.append(" ");
      int iconRes = pdb.app.base.R.drawable.ic_ai_label_24;
      Drawable icon = ContextCompat.getDrawable(context, iconRes);
      // Bounds and tint are set only when the drawable resolves; a null drawable is still handed
      // to IconSpan.
      if (icon != null) {
         icon.setBounds(0, 0, DensityUtils.dpToPx(16), DensityUtils.dpToPx(16));
         icon.setTint(ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.sematic_link));
      }

      IconSpan iconSpan = new IconSpan(context, iconRes, null, null, null, icon);
      int iconStart = builder.length();
      // These three spaces are placeholder characters that the icon span covers.
      builder.append("   ");
      builder.setSpan(iconSpan, iconStart, builder.length(), 17);
      builder.append(" ");
   }

   /**
    * Produces the title, a blank line and then the content; a null title yields the content alone.
    */
   public static final String buildCopyText(ContentItem $this$buildCopyText) {
      Intrinsics.checkNotNullParameter($this$buildCopyText, "<this>");
      StringBuilder builder = new StringBuilder();
      String title = $this$buildCopyText.title();
      if (title != null) {
         builder.append(title);
         builder.append("\n\n");
      }

      String text = builder.append($this$buildCopyText.content()).toString();
      Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
      return text;
   }

   public static final VoteType voteTypeOf(ContentItem $this$voteTypeOf) {
      Intrinsics.checkNotNullParameter($this$voteTypeOf, "<this>");
      // Vote-up is checked first, so it wins if both flags are set; with neither flag set the
      // result is unlike.
      return $this$voteTypeOf.isVoteUp() ? VoteType.Companion.getLike() : ($this$voteTypeOf.isVoteDown() ? VoteType.Companion.getDislike() : VoteType.Companion.getUnlike());
   }

   /**
    * Returns the start offsets of case-sensitive, non-overlapping matches, resuming just past each
    * match. For "aaaa" and "aa": index 0 is added, the search resumes at 2 and finds 2, then
    * resuming at 4 leaves no room, giving [0, 2]. A text with no match gives an empty list.
    */
   public static final ArrayList<Integer> indexesOf(CharSequence $this$indexesOf, String pattern) {
      int nextIndex = kotlin.text.StringsKt.indexOf($this$indexesOf, pattern, 0, false);
      ArrayList result = new ArrayList();

      // The next search runs only while the pattern still fits in the remaining text; otherwise -1
      // ends the loop.
      for (int startIndex = 0; nextIndex >= 0 && startIndex < $this$indexesOf.length(); nextIndex = startIndex + pattern.length() <= $this$indexesOf.length()
      ? kotlin.text.StringsKt.indexOf($this$indexesOf, pattern, startIndex, false)
      : -1) {
         result.add(nextIndex);
         startIndex = nextIndex + pattern.length();
      }

      return result;
   }

   public static final ArrayList<MenuItem> buildPopupMenuItems(
      ContentItem $this$buildPopupMenuItems,
      Context context,
      String myUid,
      boolean hideEdit,
      boolean hideShare,
      boolean hideSave,
      boolean hideBlock,
      Boolean pinned,
      boolean canDelete,
      boolean showDisband,
      boolean showAward
   ) {
      Intrinsics.checkNotNullParameter($this$buildPopupMenuItems, "<this>");
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(myUid, "myUid");
      int isAIReplies;
      // Only a CommunityPost can enable the AI-replies entries; every other kind of ContentItem
      // counts as 0.
      if ($this$buildPopupMenuItems instanceof CommunityPost) {
         CommunityPost post = (CommunityPost)$this$buildPopupMenuItems;
         isAIReplies = post.isAIReplies() ? 1 : 0;
      } else {
         isAIReplies = 0;
      }

      ArrayList items = new ArrayList();
      // The AI-replies group opens the menu with two items, "what is it" and "visit creator", and
      // the second gets a 1dp top margin.
      if (isAIReplies != 0) {
         int whatIsItId = pdb.app.base.R.id.aiRepliesWhatIsIt;
         String title = context.getString(pdb.app.wording.R.string.ai_replies_what_is_it);
         Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
         Integer icon = pdb.app.base.R.drawable.ic_menu_question;
         Integer tint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.gray_01);
         items.add(new MenuItem(whatIsItId, title, icon, tint));
         int visitAIId = pdb.app.base.R.id.aiRepliesVisitAI;
         title = context.getString(pdb.app.wording.R.string.ai_replies_visit_creator);
         Intrinsics.checkNotNullExpressionValue(title, "getString(...)");
         icon = pdb.app.base.R.drawable.ic_stroker_user;
         tint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.gray_01);
         int topMargin = DensityUtils.dpToPx(1);
         items.add(new MenuItem(visitAIId, title, icon, tint, topMargin));
      }

      if (!hideSave) {
         CharSequence referId = $this$buildPopupMenuItems.referId();
         // Save, like share below, is offered only on a non-reply whose referId is null or empty.
         if ((referId == null || referId.length() == 0) && !$this$buildPopupMenuItems.isReply()) {
            int saveId = pdb.app.base.R.id.common_save;
            String saveTitle = context.getString(pdb.app.wording.R.string.common_save);
            Intrinsics.checkNotNullExpressionValue(saveTitle, "getString(...)");
            Integer saveIcon = pdb.app.base.R.drawable.ic_save;
            Integer saveTint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.gray_01);
            int saveMargin;
            // A list of exactly two items here can only be the AI-replies pair, so the first
            // following item gets an 8dp gap. An AI post gets 8dp on save; if save is hidden,
            // share gets the 8dp instead.
            if (items.size() == 2) {
               saveMargin = DensityUtils.dpToPx(8);
            } else if (!items.isEmpty()) {
               saveMargin = DensityUtils.dpToPxWith(1, context);
            } else {
               saveMargin = 0;
            }

            items.add(new MenuItem(saveId, saveTitle, saveIcon, saveTint, saveMargin));
         }
      }

      if (!hideShare) {
         CharSequence referId = $this$buildPopupMenuItems.referId();
         if ((referId == null || referId.length() == 0) && !$this$buildPopupMenuItems.isReply()) {
            int shareId = pdb.app.base.R.id.common_share;
            String shareTitle = context.getString(pdb.app.wording.R.string.common_share);
            Intrinsics.checkNotNullExpressionValue(shareTitle, "getString(...)");
            Integer shareIcon = pdb.app.base.R.drawable.ic_share_to_24;
            Integer shareTint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.gray_01);
            int shareMargin;
            if (items.size() == 2) {
               shareMargin = DensityUtils.dpToPx(8);
            } else if (!items.isEmpty()) {
               shareMargin = DensityUtils.dpToPxWith(1, context);
            } else {
               shareMargin = 0;
            }

            items.add(new MenuItem(shareId, shareTitle, shareIcon, shareTint, shareMargin));
         }
      }

      // Edit appears only on the caller's own content and only when not hidden.
      if (Intrinsics.areEqual($this$buildPopupMenuItems.authorUserId(), myUid) && !hideEdit) {
         int editId = pdb.app.base.R.id.common_edit;
         String editTitle = context.getString(pdb.app.wording.R.string.common_edit);
         Intrinsics.checkNotNullExpressionValue(editTitle, "getString(...)");
         Integer editIcon = pdb.app.base.R.drawable.ic_edit_with_bound;
         Integer editTint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.gray_01);
         int editMargin = !items.isEmpty() ? DensityUtils.dpToPxWith(1, context) : 0;
         items.add(
            new MenuItem(
               editId,
               editTitle,
               editIcon,
               editTint,
               editMargin)
         );
      }

      // A null pinned means no pin item; true selects the unpin id, title and icon, and false
      // selects pin.
      if (pinned != null) {
         boolean it = pinned.booleanValue();
         int pinId = it ? pdb.app.base.R.id.common_unpin : pdb.app.base.R.id.common_pin;
         String pinTitle = it ? context.getString(pdb.app.wording.R.string.common_unpin) : context.getString(pdb.app.wording.R.string.common_pin);
         Intrinsics.checkNotNull(pinTitle);
         Integer pinIcon = it ? pdb.app.base.R.drawable.ic_unpin : pdb.app.base.R.drawable.ic_pin;
         Integer pinTint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.gray_01);
         int pinMargin = !items.isEmpty() ? DensityUtils.dpToPxWith(1, context) : 0;
         items.add(
            new MenuItem(
               pinId,
               pinTitle,
               pinIcon,
               pinTint,
               pinMargin)
         );
      }

      if (showAward) {
         int awardId = pdb.app.base.R.id.common_award;
         String awardTitle = context.getString(pdb.app.wording.R.string.award);
         Intrinsics.checkNotNullExpressionValue(awardTitle, "getString(...)");
         Integer awardIcon = pdb.app.base.R.drawable.ic_award_filled;
         Integer awardTint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.gray_01);
         int awardMargin = !items.isEmpty() ? DensityUtils.dpToPxWith(1, context) : 0;
         items.add(
            new MenuItem(
               awardId,
               awardTitle,
               awardIcon,
               awardTint,
               awardMargin)
         );
      }

      // Report appears only on other users' content. Together with delete below, this keeps the
      // list non-empty, because own content always gets delete.
      if (!Intrinsics.areEqual($this$buildPopupMenuItems.authorUserId(), myUid)) {
         int reportId = pdb.app.base.R.id.common_report;
         String reportTitle = context.getString(pdb.app.wording.R.string.common_report);
         Intrinsics.checkNotNullExpressionValue(reportTitle, "getString(...)");
         Integer reportIcon = pdb.app.base.R.drawable.ic_flag;
         Integer reportTint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.sematic_error);
         int reportMargin;
         // The 8dp gap applies when report directly follows the AI-replies pair, that is, when
         // save, share, pin and award were all skipped.
         if (items.size() == 2 && isAIReplies != 0) {
            reportMargin = DensityUtils.dpToPx(8);
         } else if (!items.isEmpty()) {
            reportMargin = DensityUtils.dpToPxWith(1, context);
         } else {
            reportMargin = 0;
         }

         items.add(new MenuItem(reportId, reportTitle, reportIcon, reportTint, reportMargin));
      }

      // Delete is offered to the author or whenever canDelete is set, so a moderator can delete
      // others' content. Its 10dp gap sets it apart from the items above.
      if (Intrinsics.areEqual($this$buildPopupMenuItems.authorUserId(), myUid) || canDelete) {
         int deleteId = pdb.app.base.R.id.common_delete;
         String name = context.getString(pdb.app.wording.R.string.common_delete);
         Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
         Integer iconRes = pdb.app.base.R.drawable.ic_delete_bin;
         Integer tint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.sematic_error);
         int deleteMargin = !items.isEmpty() ? DensityUtils.dpToPxWith(10, context) : 0;
         items.add(
            new MenuItem(
               deleteId,
               name,
               iconRes,
               tint,
               deleteMargin)
         );
      }

      // Block is never offered on AI-replies posts or on the caller's own content.
      if (isAIReplies == 0 && !hideBlock && !Intrinsics.areEqual($this$buildPopupMenuItems.authorUserId(), myUid)) {
         int blockId = pdb.app.base.R.id.common_block;
         String blockTitle = context.getString(pdb.app.wording.R.string.common_block);
         Intrinsics.checkNotNullExpressionValue(blockTitle, "getString(...)");
         Integer blockIcon = pdb.app.base.R.drawable.ic_block;
         Integer blockTint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.sematic_error);
         int blockMargin = !items.isEmpty() ? DensityUtils.dpToPxWith(1, context) : 0;
         items.add(
            new MenuItem(
               blockId,
               blockTitle,
               blockIcon,
               blockTint,
               blockMargin)
         );
      }

      // Disband closes the AI-replies menu with an 8dp gap before it.
      if (isAIReplies != 0 && showDisband) {
         int disbandId = pdb.app.base.R.id.aiRepliesDisband;
         String name = context.getString(pdb.app.wording.R.string.ai_replies_disband);
         Intrinsics.checkNotNullExpressionValue(name, "getString(...)");
         Integer iconRes = pdb.app.base.R.drawable.ic_comment_off;
         Integer tint = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.sematic_error);
         int disbandMargin = !items.isEmpty() ? DensityUtils.dpToPxWith(8, context) : 0;
         items.add(
            new MenuItem(
               disbandId,
               name,
               iconRes,
               tint,
               disbandMargin)
         );
      }

      return items;
   }

   // Default-argument overload: each set bit in mask marks an omitted argument.
   public static ArrayList buildPopupMenuItems$default(
      ContentItem receiver,
      Context context,
      String myUid,
      boolean hideEdit,
      boolean hideShare,
      boolean hideSave,
      boolean hideBlock,
      Boolean pinned,
      boolean canDelete,
      boolean showDisband,
      boolean showAward,
      int mask,
      Object marker
   ) {
      // Only the eight trailing parameters can be defaulted. Each becomes false, except pinned,
      // which becomes null. For example, mask 68 (4 plus 64) resets hideEdit and pinned and keeps
      // the other arguments as passed.
      if ((mask & 4) != 0) {
         hideEdit = false;
      }

      if ((mask & 8) != 0) {
         hideShare = false;
      }

      if ((mask & 16) != 0) {
         hideSave = false;
      }

      if ((mask & 32) != 0) {
         hideBlock = false;
      }

      if ((mask & 64) != 0) {
         pinned = null;
      }

      if ((mask & 128) != 0) {
         canDelete = false;
      }

      if ((mask & 256) != 0) {
         showDisband = false;
      }

      if ((mask & 512) != 0) {
         showAward = false;
      }

      return buildPopupMenuItems(receiver, context, myUid, hideEdit, hideShare, hideSave, hideBlock, pinned, canDelete, showDisband, showAward);
   }

   public static final CharSequence applyContentFunctions(
      ContentItem.Companion $this$applyContentFunctions,
      CharSequence source,
      List<? extends ContentFunction> functions,
      boolean appendSpace,
      boolean needPadding,
      AIFriendItem mentionedAI,
      boolean removeLink
   ) {
      Intrinsics.checkNotNullParameter($this$applyContentFunctions, "<this>");
      Intrinsics.checkNotNullParameter(source, "source");
      // Only trailing newlines are stripped. tmp is also the fallback result whenever no spans are
      // built.
      CharSequence tmp = kotlin.text.StringsKt.trimEnd(source, new char[]{'\n'});
      // With no functions, the trimmed text is returned as-is unless needPadding or a mention asks
      // for a builder. In that case the mention, if present, comes first, then the text.
      if (functions == null || functions.isEmpty()) {
         if (needPadding || mentionedAI != null) {
            SafeSpannableStringBuilder builder = new SafeSpannableStringBuilder("", UnitNoOpAction.INSTANCE);
            if (mentionedAI != null) {
               appendAiMention(builder, mentionedAI);
            }

            builder.append(tmp);
            tmp = builder;
         }

         return tmp;
      }

      Object result;
      // Everything that builds spans is inside this try. Any throwable is logged and the plain
      // trimmed text is returned, dropping the mention and all spans.
      try {
         SafeSpannableStringBuilder builder = new SafeSpannableStringBuilder("", UnitNoOpActionAlt.INSTANCE);
         if (mentionedAI != null) {
            appendAiMention(builder, mentionedAI);
         }

         // Pattern indexes are found in tmp, so they are shifted past any mention prefix.
         int contentStart = builder.length();
         builder.append(tmp);
         // Each function spans every non-overlapping occurrence of its own pattern; patterns of
         // different functions are searched independently and may overlap.
         for (ContentFunction function : functions) {
            String patternText = function.getPatternText();
            Iterator indexes = indexesOf(tmp, patternText).iterator();

            while (indexes.hasNext()) {
               int i = ((Number)indexes.next()).intValue();
               // removeLink keeps the mention styling but passes an empty link.
               String link = removeLink ? "" : function.getLink();
               Context context = ContextHolder2.getTopContext();
               if (context == null) {
                  context = AppContextProvider.getContext();
               }

               int color = ViewExtensions.INSTANCE.getColorCompat(context, pdb.app.base.R.color.sematic_link);
               Object typefaceResult;
               // Requests weight 500 with the default italic flag. A failure or a non-Typeface
               // result leaves the typeface null, which MentionSpan then receives.
               try {
                  Typeface defaultTypeface = Typeface.DEFAULT;
                  Intrinsics.checkNotNullExpressionValue(defaultTypeface, "DEFAULT");
                  typefaceResult = (TypefaceUtils.INSTANCE.create(defaultTypeface, 500, Typeface.DEFAULT.isItalic()));
               } catch (Throwable e) {
                  typefaceResult = null;
               }

               if (!(typefaceResult instanceof Typeface)) {
                  typefaceResult = null;
               }

               Typeface typeface = (Typeface)typefaceResult;
               MentionSpan span = new MentionSpan(patternText, link, color, null, typeface, null);
               // Offsets are shifted by contentStart. With an "Ann" mention (9 characters), a
               // 3-character pattern at i = 2 spans 11 to 14.
               builder.setSpan(span, contentStart + i, contentStart + i + patternText.length(), 17);
            }
         }

         // The trailing space is appended after all spans are set, so it lies outside every span
         // range.
         if (appendSpace) {
            builder.append(" ");
         }

         result = builder;
      } catch (Throwable e) {
         result = e;
      }

      Throwable it = result instanceof Throwable ? (Throwable) result : null;
      if (it != null) {
         Logger3.INSTANCE.error("", it, "parseFunctionList error");
      }

      // On failure result holds the throwable, so built is null and the trimmed text is returned.
      SafeSpannableStringBuilder built = (SafeSpannableStringBuilder)(result instanceof Throwable ? null : result);
      return built != null ? built : tmp;
   }

   // Default-argument overload: each set bit in mask marks an omitted argument.
   public static CharSequence applyContentFunctions$default(
      ContentItem.Companion receiver,
      CharSequence source,
      List functions,
      boolean appendSpace,
      boolean needPadding,
      AIFriendItem mentionedAI,
      boolean removeLink,
      int mask,
      Object marker
   ) {
      // Only the four trailing parameters can be defaulted: the booleans become false and
      // mentionedAI becomes null.
      if ((mask & 4) != 0) {
         appendSpace = false;
      }

      if ((mask & 8) != 0) {
         needPadding = false;
      }

      if ((mask & 16) != 0) {
         mentionedAI = null;
      }

      if ((mask & 32) != 0) {
         removeLink = false;
      }

      return applyContentFunctions(receiver, source, functions, appendSpace, needPadding, mentionedAI, removeLink);
   }

   public static final BasicCoverNameInfo toBasicCoverNameInfo(ContentItem $this$toBasicCoverNameInfo) {
      Intrinsics.checkNotNullParameter($this$toBasicCoverNameInfo, "<this>");
      // Copies the author id, username and cover URL, in that order, into the router's cover info.
      return new BasicCoverNameInfo($this$toBasicCoverNameInfo.authorUserId(), $this$toBasicCoverNameInfo.authorUsername(), $this$toBasicCoverNameInfo.authorCoverUrl());
   }
}
